package unnamed;

/**
 * 字节数组池的大小调整逻辑。
 */
public final class ByteArrayPoolSizer implements ArraySizeAdapter {
    @Override
    public int getElementSize() {
        // A byte takes one byte, so an array's size is its length.
        return 1;
    }

    @Override
    public String getName() {
        return "ByteArrayPool";
    }

    @Override
    public byte[] newArray(int i) {
        return new byte[i];
    }

    @Override
    public int sizeOf(Object obj) {
        // Anything but a byte array throws ClassCastException.
        return sizeOfBytes((byte[]) obj);
    }

    public int sizeOfBytes(byte[] bArr) {
        return bArr.length;
    }
}
