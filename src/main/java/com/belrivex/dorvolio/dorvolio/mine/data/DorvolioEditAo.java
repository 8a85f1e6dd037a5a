package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Shared request body; for updateSecret only userId and device are set.
 */
public class DorvolioEditAo extends BaseAo {

    public String userId;

    public String consumerAppId;

    public String consumerUserId;

    public String deleteId;

    public String newAddress;

    public String token;

    public Integer page;

    public Integer pageSize;

    public String device;

    public Integer allAction;


    public static class EditItem {
        public String id;

        public String address;

        public String videoAddress;

        /**
         * title defaults to "cece" and type to 0 unless the caller sets them.
         */
        public String title = "cece";

        public Integer sort;

        public Integer type = 0;

        public Integer price;

        public Integer flag;
    }

    public static class AddressItem {
        public Integer sort;

        public String address;
    }

}
