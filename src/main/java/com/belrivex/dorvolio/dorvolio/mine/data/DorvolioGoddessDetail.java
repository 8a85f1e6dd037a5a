/*
 * A profile bean whose equals and hashCode use the same seven fields, so two details that are
 * equal also hash the same in sets and maps. getRegionName writes its default back into the field.
 * getCoversAsString turns the cover list into JSON text. clone copies covers into a new list so
 * the copy can change its covers without touching the original.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Profile detail. clone gives the copy its own covers list, while secrets and commentTag stay
 * shared with the original.
 */
public class DorvolioGoddessDetail implements Serializable, Cloneable {

    private String cover;
    private ArrayList<DorvolioSecretPicBean> secrets;
    private List<TagBean> commentTag;
    /**
     * Package-private fields like this one are read directly by equals and hashCode.
     */
    String userId;
    String nickName;
    int age;
    int gender;
    int status;
    String description;
    List<String> covers;
    long price;
    public int recommendNum;
    public String vsId;
    public String regionName;

    public int verifyFlag;

    public String appId;

    private String headImg;

    public int grade;

    public int role;

    public String city;

    public String countryCode;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * A null or literal "null" region is replaced by "India" and stored, so this getter changes
     * the field.
     */
    public String getRegionName() {
        if (regionName == null || "null".equals(regionName)) {
            // Once this runs the field holds "India", so later reads see that value until
            // setRegionName changes it.
            regionName = "India";
        }
        return regionName;
    }

    public int serverNum;

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String tag;

    public ArrayList<DorvolioSecretPicBean> getSecrets() {
        return secrets;
    }

    public static final int COVER_NUM_THRESHOLD = 2;


    public String flagUrl;



    public void setSecrets(ArrayList<DorvolioSecretPicBean> secrets) {
        this.secrets = secrets;
    }

    public List<TagBean> getCommentTag() {
        return commentTag;
    }

    public String distance;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getCovers() {
        return covers;
    }

    /**
     * Returns "" when covers is null or empty. Otherwise returns a JSON array string, so
     * ["a.jpg","b.jpg"] becomes ["a.jpg","b.jpg"] as text.
     */
    public String getCoversAsString() {
        // Null and empty are treated alike, so callers cannot tell them apart from the result.
        if (covers == null || covers.isEmpty()) {
            return "";
        } else {
            // Each url is added in list order, so the JSON array keeps the covers' order.
            JSONArray array = new JSONArray();
            for(String url : covers) {
                array.put(url);
            }
            return array.toString();
        }
    }

    public void setCovers(List<String> covers) {
        this.covers = covers;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * 是否是女性
     */
    public boolean isGirl() {
        // Only 0 counts as a girl; a new object with gender never set also reads 0 and so counts
        // as a girl.
        return gender == 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; only covers is rebuilt below.
        DorvolioGoddessDetail goddessDetail = (DorvolioGoddessDetail) super.clone();
        if (covers != null) {
            // The new list holds the same String objects. Since strings cannot change, only list
            // edits need to be kept apart.
            List<String> clonedCovers = new ArrayList<>(covers.size());
            for (String coverSrc : covers) {
                clonedCovers.add(coverSrc);
            }
            // A null covers list stays null in the copy.
            goddessDetail.setCovers(clonedCovers);
        }
        return goddessDetail;
    }

    @Override
    public boolean equals(Object o) {
        // Compares price, age, status, nickname, userId, description and covers only. Gender,
        // cover, region and the other fields do not affect equality. TextUtils.equals treats two
        // nulls as equal.
        if (o instanceof DorvolioGoddessDetail) {
            DorvolioGoddessDetail goddessDetail2 = (DorvolioGoddessDetail) o;
            // The other object's price is read through its getter, which returns the same field.
            if (goddessDetail2.getPrice() == price
                    && goddessDetail2.age == age
                    && goddessDetail2.status == status
                    && TextUtils.equals(nickName, goddessDetail2.getNickName())
                    && TextUtils.equals(userId, goddessDetail2.getUserId())
                    && TextUtils.equals(description, goddessDetail2.getDescription())
                    ) {
                // List.equals also checks order, so ["a","b"] and ["b","a"] make two details
                // unequal.
                return covers == null ? goddessDetail2.getCovers() == null : covers.equals(goddessDetail2.getCovers());
            }
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The long price is folded into an int by XOR of its high and low halves. For price 5 this
        // gives 5, and an age of 20 then makes 31*5+20 = 175.
        int result = (int) (price ^ (price >>> 32));
        result = 31 * result + age;
        result = 31 * result + status;
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // The fields are combined in the same order each time, and a null field adds 0.
        result = 31 * result + (covers != null ? covers.hashCode() : 0);
        return result;
    }
}
