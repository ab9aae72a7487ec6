/*
 * Array adapter for a byte array pool: each element counts as one byte, so an array's size is its
 * length, and new arrays are plain byte arrays.
 */
package unnamed;

/**
 * 字节数组池的大小调整逻辑。
 */
public final class ByteArrayPoolSizer implements ArraySizeAdapter {
    @Override
    public int getElementSize() {
        return 1;
    }

    @Override
    public String getName() {
        return "ByteArrayPool";
    }

    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }

    @Override
    public int sizeOf(Object array) {
        return sizeOfBytes((byte[]) array);
    }

    public int sizeOfBytes(byte[] array) {
        return array.length;
    }
}
