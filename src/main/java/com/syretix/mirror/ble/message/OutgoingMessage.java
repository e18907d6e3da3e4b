/*
 * Builds a TLV frame for the device: a 0xBB marker, the type byte, a length byte and the body
 * bytes written so far.
 */
package com.syretix.mirror.ble.message;

import com.syretix.mirror.util.HexUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// 向硬件侧发送的tlv 协议
public class OutgoingMessage {
    private byte type;
    private ByteBuffer body;

    public OutgoingMessage(YNFMessageType type) {
        this.type = type.getByte();
        body = ByteBuffer.allocate(17);
    }

    public ByteBuffer getBody() {
        return body;
    }

    public byte[] toBytes() {
        // Length comes from body.position(): after putting 2 bytes the frame is 5 bytes, BB, type,
        // 02, then those two. A flipped duplicate is copied, so the body's own position stays put
        // and more bytes can still be appended.
        ByteBuffer contentByteBuffer = ByteBuffer.allocate(body.position() + 3);
        //waterOil 发送设备掩码
        contentByteBuffer.put((byte) 0xBB);
        // 消息type
        contentByteBuffer.put(type);
        // 消息body的长度
        contentByteBuffer.put((byte) body.position());

        if (body.position() > 0) {
            ByteBuffer bodyCopy = body.duplicate();
            ((Buffer) bodyCopy).flip();
            contentByteBuffer.put(bodyCopy);
            ((Buffer) bodyCopy).clear();
        }
        return contentByteBuffer.array();
    }

    @Override
    public String toString() {
        return " MessageType: " + YNFMessageType.parseByte(type).name() + " MessageBody: " + HexUtils.toHexString(toBytes());
    }
}
