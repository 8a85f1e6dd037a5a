package com.belrivex.service.gift;

/**
 * Holder passed to IGiftService.showEffectGift.
 */
public class GiftFileInfo {
    public String fileName;

    public String thumbUrl;  //缩略图地址

    public String fileUrl;   //文件地址

    public String filePath;  //文件本地地址

    public String fileMd5;   //文件MD5

    public String localPath;  //解压后文件目录

    public int fileType;     //文件类型

    public int fileSize;     //文件大小

    public String giftName;  //礼物名称

    public String giftPic;  //礼物图片

    public  long time;
}
