package com.dorvolio.pay.billing;

import java.util.List;

/**
 * 称为商品ID源
 */
public interface ProductIdSource {
    /**
     * @return 获得订阅商品ID的列表
     */
    List<String> getSubSkuIds();

    /**
     * @return 获得应用内商品的ID列表
     */
    List<String> getInAppSkuIds();
}
