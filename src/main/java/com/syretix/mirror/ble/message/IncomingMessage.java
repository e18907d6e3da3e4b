/*
 * Pairs a raw type byte with a body buffer; getMessageType resolves the byte through
 * YNFMessageType.parseByte, which returns the first constant with that value or UNKNOWN.
 */
package com.syretix.mirror.ble.message;

import java.nio.ByteBuffer;

public class IncomingMessage {
    //消息类型
    private byte typeCode;
    private ByteBuffer body;

    public IncomingMessage(byte typeCode, ByteBuffer body) {
        this.typeCode = typeCode;
        this.body = body;
    }

    //消息内容
    public ByteBuffer getBody() {
        return body;
    }

    public YNFMessageType getMessageType() {
        return YNFMessageType.parseByte(typeCode);
    }
}
