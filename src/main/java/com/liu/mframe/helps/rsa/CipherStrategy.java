package com.liu.mframe.helps.rsa;

/**
 * RSA加密抽象类
 */

public abstract class CipherStrategy {
    /**
     * Charset name shared by subclasses. Keys are exchanged as Base64 text, and encodeConvert and
     * decodeConvert are this class's only conversion points.
     */
    public static final String CHARSET = "UTF-8";

    /**
     * 将秘钥字节数组转换为base64编码字符串
     *
     * @param bytes 秘钥字节数组
     * @return
     */
    protected String encodeConvert(byte[] bytes) {
        return Base64Utils.encode(bytes);
    }

    /**
     * 将base64字符串解码为字节数组
     *
     * @param str 秘钥字符串
     * @return
     */
    protected byte[] decodeConvert(String str) {
        return Base64Utils.decode(str);
    }

    /**
     * 加密
     * @param plainText
     * @return
     */
    public abstract String encrypt(String plainText);
    /**
     * 解密
     * @param cipherText
     * @return
     */
    public abstract String decrypt(String cipherText);

}
