package com.syretix.mirror.ble.message;

/**
 * BLE 消息
 *
 */
public enum YNFMessageType {

    // gatt 设置日期特征
    SEND_DATE((byte) 0x01),

    // gatt 设置日期响应
    RESPONSE_DATE((byte) 0x11),

    // 同步历史的数据 特征值
    SYN_HISTORY_DATA((byte) 0x02),

    //水油数据
    DATA_WATER_OIL((byte) 0x03),

    //错误的水油
    DATA_WATER_OIL_WRONG((byte) 0x00),

    // 结束
    SYN_END((byte) 0x05),

    //确认同步结束命令
    CONFIRM_SYN_END((byte) 0x15),

    //当下数据肤质
    DATA_SINGLE_OIL((byte) 0x04),

    //确认当下数据肤质 命令
    CONFIRM_SINGLE_OIL((byte) 0x14),

    //地肤质
    OIL_T((byte) 0x01),

    //下巴肤质
    OIL_FACE((byte) 0x02),

    //眼部肤质
    OIL_EYE((byte) 0x03),

    //温湿度
    DATA_HUMITURE((byte) 0x06),

    //确认温湿度 命令
    CONFIRM_HUMITURE((byte) 0x16),

    //紫外线
    DATA_UV((byte) 0x07),

    //确认紫外线 命令
    CONFIRM_UV((byte) 0x17),



    DATA_MAC((byte) 0x08),

    //确认mac 命令
    CONFIRM_MAC((byte) 0x18),

    // GET power
    GET_DEVICE_POWER((byte) 0x09),

    // response power
    RESPONSE_DEVICE_POWER((byte) 0x19),

    // GET version
    GET_DEVICE_VERSION((byte) 0x0a),

    // response version
    RESPONSE_DEVICE_VERSION((byte) 0x1a),


    // request bind
    REQUEST_BIND((byte) 0x0b),

    // response bind data
    RESPONSE_BIND((byte) 0x1b),
    /**
     * 未知的消息
     */
    UNKNOWN((byte) -1);


    private byte value;

    YNFMessageType(byte value) {
        this.value = value;
    }

    public byte getByte() {
        return value;
    }

    /**
     * Returns the first match in declaration order. Several bytes are shared: 0x01 by SEND_DATE
     * and OIL_T, 0x02 by SYN_HISTORY_DATA and OIL_FACE, and 0x03 by DATA_WATER_OIL and OIL_EYE, so
     * these always parse as the earlier name. Unmatched bytes give UNKNOWN.
     */
    public static YNFMessageType parseByte(byte value) {
        YNFMessageType[] values = YNFMessageType.values();
        for (YNFMessageType currValue : values) {
            if (currValue.value == value) {
                return currValue;
            }
        }
        return YNFMessageType.UNKNOWN;
    }

}
