/*
 * Decodes one length-prefixed frame at a time, from a byte array or by reading an InputStream,
 * into a single ByteBuffer of maxFrameLength bytes allocated in the constructor. A frame is a
 * prefix of prefixLength bytes that holds the length field, then a data region whose size is the
 * length field's value plus lengthAdjustment, then a suffix of suffixLength bytes that holds a
 * check field. Each decode clears the buffer, reads the length through getUnadjustedFrameLength,
 * validates it with adjustedDataLength, stores mDataLength and mFrameLength, and only then sets
 * mFrameBufferEnabled. The slice getters copy out of that buffer through getSpecificField, which
 * refuses to run until a decode has succeeded; each new decode replaces the previous frame.
 */
package com.rallador.rec.netlib.communication.network.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 本类可以用于获取完整的帧数据包或帧数据包的指定部分.<br>
 *
 * 在使用时, 需要先在帧数据中找出如下参数所对应的字段下标或长度:<br>
 * 字段下标转换成长度是通过减一实现, 起点相同, 终点不同<br>
 * 帧头--->长度域: 此段值表示帧头的长度. 帧数据本帧头之前的概念<br>
 * maxFrameLength: 帧头--->帧尾: 此段值表示 parts1 + parts2 + parts3 含有的最大字节数<br>
 * lengthFieldOffset: 帧头--->长度域: 此段值表示长度域解码时在未偏移情况下的坐标~左值<br>
 * lengthFieldLength: 5种取值(1,2,3,4,8): 长度域: 此段值表示实际数据的Byte的个数<br>
 * 帧头--->数据域, 长度域: 此段值表示需要 跳过 或 填充 的字节<br>
 * 长度域: 帧头--->数据域: 此段值表示不包含帧头但包含长度域时数据的长度<br>
 * 帧头--->帧尾: parts1 + parts3: 此段值表示 parts1 parts3 中使用到的Byte个数<br>
 * checkFieldOffset: parts2: 此段值表示校验字段在parts2所在字节序列未偏移情况下的坐标~左值<br>
 * checkFieldLength: 校验位: 此段值表示校验字段所使用到的字节长度
 *
 */
public class LengthFieldBasedFrameDecoder {
    private final ByteOrder mByteOrder;
    private final int mMaxFrameLength;
    private final int mLengthFieldOffset;
    private final int mLengthFieldLength;
    /**
     * Added to the raw length value to get the data length and never range-checked on its own; for
     * example a field value of 10 with adjustment -2 gives 8 data bytes.
     */
    private final int mLengthAdjustment;
    /**
     * Index just past the length field; the prefix bytes from here up to mPrefixLength follow the
     * field.
     */
    private final int mLengthFieldEndOffset;
    private final int mPrefixLength;
    private final int mSuffixLength;
    private final int mCheckFieldOffset;
    private final int mCheckFieldLength;

    /**
     * Holds a copy of the last decoded frame and is reused by every decode; its byte order is set
     * to mByteOrder so multi-byte length reads follow it.
     */
    private final ByteBuffer mFrameBuffer;
    /**
     * Cleared at the start of each decode, so a decode that throws leaves getSpecificField
     * rejecting reads.
     */
    private boolean mFrameBufferEnabled;
    private long mFrameLength;
    private int mDataLength;

    /**
     * The prefix ends right after the length field, and there is no suffix or check field.
     */
    public LengthFieldBasedFrameDecoder(
            ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
            int lengthFieldLength, int lengthAdjustment) {
        this(byteOrder, maxFrameLength, lengthFieldOffset,
                lengthFieldLength, lengthAdjustment, lengthFieldOffset + lengthFieldLength, 0, 0, 0);
    }

    /**
     * Lets extra header bytes follow the length field inside the prefix; there is no suffix.
     */
    public LengthFieldBasedFrameDecoder(
            ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
            int lengthFieldLength, int lengthAdjustment, int prefixLength) {
        this(byteOrder, maxFrameLength, lengthFieldOffset,
                lengthFieldLength, lengthAdjustment, prefixLength, 0, 0, 0);
    }

    /**
     * The suffix holds a check field that starts at its first byte, and the prefix ends at the
     * length field.
     */
    public LengthFieldBasedFrameDecoder(
            ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
            int lengthFieldLength, int lengthAdjustment, int suffixLength, int checkFieldLength) {
        this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength,
                lengthAdjustment, lengthFieldOffset + lengthFieldLength,
                suffixLength, 0, checkFieldLength);
    }

    /**
     * lengthFieldLength and lengthAdjustment are not checked here; an unsupported field width
     * fails only at the first decode, inside getUnadjustedFrameLength.
     */
    public LengthFieldBasedFrameDecoder(
            ByteOrder byteOrder, int maxFrameLength,
            int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment,
            int prefixLength, int suffixLength, int checkFieldOffset, int checkFieldLength) {
        if (null == byteOrder) {
            throw new NullPointerException("byteOrder");
        }
        if (maxFrameLength <= 0) {
            throw new IllegalArgumentException(
                    "maxFrameLength must be a positive integer: " + maxFrameLength);
        }
        if (lengthFieldOffset < 0) {
            throw new IllegalArgumentException(
                    "lengthFieldOffset must be a non-negative integer: " + lengthFieldOffset);
        }
        if (prefixLength < 0) {
            throw new IllegalArgumentException(
                    "prefixLength must be a non-negative integer: " + prefixLength);
        }
        if (suffixLength < 0) {
            throw new IllegalArgumentException(
                    "suffixLength must be a non-negative integer: " + suffixLength);
        }
        if (checkFieldOffset < 0) {
            throw new IllegalArgumentException(
                    "checkFieldOffset must be a non-negative integer: " + checkFieldOffset);
        }
        if (checkFieldLength < 0) {
            throw new IllegalArgumentException(
                    "checkFieldLength must be a non-negative integer: " + checkFieldLength);
        }
        // The length field must lie inside the prefix; for example offset 2 and width 2 pass with
        // prefix 4, since 2 <= 4 - 2.
        if (lengthFieldOffset > prefixLength - lengthFieldLength) {
            throw new IllegalArgumentException("prefixLength (" + prefixLength +
                    ") must be equal to or greater than lengthFieldOffset (" +
                    lengthFieldOffset + ") + lengthFieldLength (" + lengthFieldLength + ").");
        }
        if (checkFieldOffset > suffixLength - checkFieldLength) {
            throw new IllegalArgumentException("suffixLength (" + suffixLength +
                    ") must be equal to or greater than checkFieldOffset (" +
                    checkFieldOffset + ") + checkFieldLength (" + checkFieldLength + ").");
        }
        // Guarantees that a frame with an empty data region fits in the buffer.
        if (maxFrameLength < prefixLength + suffixLength) {
            throw new IllegalArgumentException("maxFrameLength (" + maxFrameLength +
                    ") must be equal to or greater than " + "prefixLength (" + prefixLength +
                    ") + suffixLength (" + suffixLength + ").");
        }

        mByteOrder = byteOrder;
        mMaxFrameLength = maxFrameLength;
        mLengthFieldOffset = lengthFieldOffset;
        mLengthFieldLength = lengthFieldLength;
        mLengthAdjustment = lengthAdjustment;
        mLengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        mPrefixLength = prefixLength;
        mSuffixLength = suffixLength;
        mCheckFieldOffset = checkFieldOffset;
        mCheckFieldLength = checkFieldLength;

        mFrameBuffer = ByteBuffer.allocate(mMaxFrameLength);
        mFrameBuffer.order(mByteOrder);
    }

    public void decode(byte[] frame) {
        // The whole array is taken as one frame; a null array throws here when frame.length is
        // read.
        decode(frame, 0, frame.length);
    }

    /**
     * 本方法用于解析有完整帧数据的buffer. 可以不为帧数据的缓冲区,其帧数据起始处于off<br>
     * 调用本方法后, 可以调用 public 部分的方法以读取帧头、帧体或数据域等帧数据<br>
     * 注意 : 调用本方法后, 本类内部会有副本保存, 请注意本类实例在内存中占用的空间<br>
     *
     * @param frame 帧数据缓冲区
     * @param off 此缓冲区起始帧数据的所在偏移量
     * @param len 帧数据长度
     */
    public synchronized void decode(byte[] frame, int off, int len) {
        // Only the upper bound is checked here; put throws if off and len do not fit the source
        // array.
        if (len > mMaxFrameLength) {
            throw new IllegalArgumentException("The frame is too long. " +
                    "frameLength=" + len + ", maxLength=" + mMaxFrameLength);
        }

        mFrameBufferEnabled = false;
        // 解析帧头
        ((Buffer) mFrameBuffer).clear();
        // The frame is copied before parsing, then the position is moved to the length field so
        // the next read starts there.
        mFrameBuffer.put(frame, off, len);
        ((Buffer) mFrameBuffer).rewind();
        ((Buffer) mFrameBuffer).position(mLengthFieldOffset);

        long unadjustLength = getUnadjustedFrameLength(mFrameBuffer);
        long dataLength = adjustedDataLength(unadjustLength);
        if (dataLength < 0) {
            throw new IllegalArgumentException("Invalid length field. " +
                    "length=" + unadjustLength + ", maxLength=" + mMaxFrameLength);
        }
        mDataLength = (int) dataLength;
        // For example prefix 4, field value 6, adjustment 0 and suffix 2 give a 12-byte frame,
        // which becomes the buffer's limit.
        mFrameLength = mPrefixLength + mDataLength + mSuffixLength;
        ((Buffer) mFrameBuffer).limit((int)mFrameLength);
        mFrameBufferEnabled = true;
    }

    public void decode(InputStream in) throws IOException {
        decode(in, true);
    }

    /**
     * 用于解析输入流的下一帧数据. 请预先初始化类, 并将所以操作置为同步,<br>
     * 且本方法只会在解析到完整帧数据时返回, 否则会一直阻塞, 除非输入流关闭<br>
     * 注意 : 调用本方法后, 本类内部会有副本保存, 请注意本类实例在内存中占用的空间<br>
     *
     * @param in 输入流
     * @param block   EOF 是否停止解析
     * @throws IOException
     */
    public synchronized void decode(InputStream in, boolean block) throws IOException {
        mFrameBufferEnabled = false;
        // 解析帧头
        ((Buffer) mFrameBuffer).clear();
        // A scratch array is reused for every stage at offset 0; each stage is copied into
        // mFrameBuffer before the next read overwrites it.
        byte[] frame = new byte[mMaxFrameLength];
        int readBytes;
        readBytes = fill(in, block, frame, 0, mLengthFieldOffset);
        mFrameBuffer.put(frame, 0, readBytes);
        // 解析数据长度
        readBytes = fill(in, block, frame, 0, mLengthFieldLength);
        ((Buffer) mFrameBuffer).mark();
        // The mark before this put and the reset after it let getUnadjustedFrameLength read the
        // bytes just appended; that read moves the position back past the field, so later puts
        // append after it.
        mFrameBuffer.put(frame, 0, readBytes);
        ((Buffer) mFrameBuffer).reset();

        long unadjustLength = getUnadjustedFrameLength(mFrameBuffer);
        long dataLength = adjustedDataLength(unadjustLength);
        if (dataLength < 0) {
            throw new IOException("Invalid length field. " +
                    "length=" + unadjustLength + ", maxLength=" + mMaxFrameLength);
        }
        mDataLength = (int) dataLength;
        // 解析 parts1 - parts3
        readBytes = fill(in, block, frame, 0, mPrefixLength - mLengthFieldEndOffset);
        // After the rest of the prefix, the data and then the suffix are each read in full by fill
        // before being appended.
        mFrameBuffer.put(frame, 0, readBytes);
        readBytes = fill(in, block, frame, 0, mDataLength);
        mFrameBuffer.put(frame, 0, readBytes);
        readBytes = fill(in, block, frame, 0, mSuffixLength);
        mFrameBuffer.put(frame, 0, readBytes);
        ((Buffer) mFrameBuffer).flip();
        // The flip above sets the limit to the number of bytes written, which equals this sum once
        // every fill has returned its full count.
        mFrameLength = mPrefixLength + mDataLength + mSuffixLength;
        mFrameBufferEnabled = true;
    }

    /**
     * 从输入流中读取指定长度的数据
     *
     * @param in 输入流
     * @param block 读到流末尾时是否抛出异常
     * @param frame 帧
     * @param offset 偏移量
     * @param length 长度
     */
    private int fill(InputStream in, boolean block, byte[] frame, int offset, int length) throws IOException {
        // Keeps reading until length bytes have arrived, so any value it returns equals length; a
        // zero length returns 0 without touching the stream.
        int sum = 0;
        while (sum < length) {
            int len = in.read(frame, offset + sum, length - sum);
            // A negative count from read marks the end of the stream; when block is true, that
            // ends decoding with an IOException.
            if (len < 0) {
                if (block) {
                    throw new IOException("End of stream");
                }
            } else {
                sum += len;
            }
        }
        return sum;
    }

    /**
     * Returns -1 for any invalid length. For example with maxFrameLength 16, prefix 4 and suffix
     * 2, raw 12 with adjustment -2 gives 10 and a total of 16, which is accepted; raw 13 gives 17
     * and is rejected.
     */
    private long adjustedDataLength(long unadjustLength) {
        if (unadjustLength < 0 || unadjustLength > Integer.MAX_VALUE) {
            return -1;
        }
        long dataLength = unadjustLength + mLengthAdjustment;
        // The cast to long keeps the sum from overflowing int before it is compared.
        if (dataLength < 0 || (long) mPrefixLength + dataLength + mSuffixLength > mMaxFrameLength) {
            return -1;
        }
        return dataLength;
    }

    /**
     * Reads at the buffer's current position and advances it by the field width; the masks make 1
     * to 4 byte values unsigned, while the 8-byte read is signed and any negative result is
     * rejected later by adjustedDataLength.
     */
    private long getUnadjustedFrameLength(ByteBuffer frame) {
        long frameLength;

        switch (mLengthFieldLength) {
            case 1:
                frameLength = frame.get() & 0xff;
                break;
            case 2:
                frameLength = frame.getShort() & 0xffff;
                break;
            case 3:
                // Java evaluates the left operand first, which fixes the read order. Big-endian
                // bytes 01 02 03 give 0x010203. Little-endian bytes 03 02 01 give 0x0203 from
                // getShort, ORed with 0x01 shifted left 16, which is also 0x010203.
                if (mByteOrder == ByteOrder.BIG_ENDIAN) {
                    frameLength = ((frame.get() & 0xff) << 16) | (frame.getShort() & 0xffff);
                } else {
                    frameLength = (frame.getShort() & 0xffff) | ((frame.get() & 0xff) << 16);
                }
                break;
            case 4:
                frameLength = frame.getInt() & 0xffffffffL;
                break;
            case 8:
                frameLength = frame.getLong();
                break;
            default:
                throw new IllegalArgumentException(
                        "unsupported lengthFieldLength: " + mLengthFieldLength +
                                " (expected: 1, 2, 3, 4, or 8)");
        }
        return frameLength;
    }

    /**
     * Offsets are absolute within the frame; rewind then position moves to start, and a range past
     * the buffer's limit makes the ByteBuffer read throw.
     */
    private void getSpecificField(byte[] dest, int offset, int start, int length) {
        if (!mFrameBufferEnabled) {
            throw new IllegalStateException("Decoder has not decoded successfully yet");
        }
        if (length + offset > dest.length) {
            throw new IllegalArgumentException(
                    "There is no enough remaining capacity for requirement, require=" + length);
        }

        ((Buffer) mFrameBuffer).rewind();
        ((Buffer) mFrameBuffer).position(start);
        mFrameBuffer.get(dest, offset, length);
    }

    /**
     * Not guarded by mFrameBufferEnabled, so it reports whatever value was last stored.
     */
    public int getFrameLength() {
        return (int) mFrameLength;
    }

    public byte[] getFrame() {
        // Sized from the limit, which both decode paths set to the end of the frame.
        byte[] frame = new byte[mFrameBuffer.limit()];
        getSpecificField(frame, 0, 0, frame.length);
        return frame;
    }

    public int getHeadBytesBeforeLength(byte[] dest, int offset) {
        int length = mLengthFieldOffset;
        getSpecificField(dest, offset, 0, length);
        return length;
    }

    /**
     * These are the prefix bytes that sit between the end of the length field and the start of the
     * data.
     */
    public int getHeadBytesAfterLength(byte[] dest, int offset) {
        int start = mLengthFieldEndOffset;
        int length = mPrefixLength - mLengthFieldEndOffset;
        getSpecificField(dest, offset, start, length);
        return length;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public int getData(byte[] dest, int offset) {
        int start = mPrefixLength;
        int length = mDataLength;
        getSpecificField(dest, offset, start, length);
        return length;
    }

    public int getCheckBytes(byte[] dest, int offset) {
        // For example prefix 4, data 6 and check offset 1 place the check field at index 11.
        int start = mPrefixLength + mDataLength + mCheckFieldOffset;
        int length = mCheckFieldLength;
        getSpecificField(dest, offset, start, length);
        return length;
    }

    public int getSuffixBytesBeforeCheck(byte[] dest, int offset) {
        int start = mPrefixLength + mDataLength;
        int length = mCheckFieldOffset;
        getSpecificField(dest, offset, start, length);
        return length;
    }

    /**
     * For example prefix 4, data 6, suffix 4, check offset 1 and check length 2 give 1 byte at
     * index 13.
     */
    public int getSuffixBytesAfterCheck(byte[] dest, int offset) {
        int start = mPrefixLength + mDataLength + mCheckFieldOffset + mCheckFieldLength;
        int length = mSuffixLength - mCheckFieldOffset - mCheckFieldLength;
        getSpecificField(dest, offset, start, length);
        return length;
    }

    public int getPrefixBytes(byte[] dest, int offset) {
        int length = mPrefixLength;
        getSpecificField(dest, offset, 0, length);
        return length;
    }

    /**
     * The suffix starts right after the data region, including any check field inside it.
     */
    public int getSuffixBytes(byte[] dest, int offset) {
        int start = mPrefixLength + mDataLength;
        int length = mSuffixLength;
        getSpecificField(dest, offset, start, length);
        return length;
    }
}
