/*
 * Growable byte buffer that records are serialized into and read back from. Each pack call appends
 * at writeMark and enlarges the array when needed; each unpack call consumes from readMark, so
 * values must be read in the order they were written. Numbers use fixed widths (int and float 4
 * bytes, long and double 8), strings carry a 4-byte length prefix, dates are epoch milliseconds,
 * and other objects go through Java serialization and Base64. dataLength is the array's capacity,
 * not the count of written bytes, and reads are bounds-checked against it.
 */
package com.brarolia.sdk.cache.record;

import android.util.Base64;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 值类型
 */
public class MspCacheValue {
	/**
	 * Capacity used by the no-argument constructor, so a fresh value already holds 1024 readable
	 * bytes.
	 */
	private static final int DEFAULT_DATA_SIZE = 1024;
	
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");

	
	private byte[] data;		// 数据数组内存块
	private int dataLength;		// 数据数组内存块的长度
	private int readMark;		// 数据读取位置
	private int writeMark;		// 数据写入位置
	
	
	public void reset() {
		this.data = null;
		this.dataLength = 0;
		this.readMark = 0;
		this.writeMark = 0;
	}
	
	
	/**
	 * Allocates exactly dataLength bytes and copies at most that many from data. For example, 5
	 * source bytes into length 8 leave 3 trailing zeros; a length of 0 or less leaves data null.
	 */
	public void reset(byte[] data, int dataLength){
		reset();
		if(dataLength > 0){
			this.data = new byte[dataLength];
			if(data != null){
				System.arraycopy(data, 0, this.data, 0, (data.length > dataLength ? dataLength : data.length));
			}
			this.dataLength = dataLength;
		}
	}
	
	/**
	 * Keeps the first min(old, new) bytes, truncating when shrinking; the cursors are left
	 * unchanged.
	 */
	public void resize(int length){
		byte[] temp = this.data;
		this.data = new byte[length];
		if(temp != null){
			System.arraycopy(temp, 0, this.data, 0, (this.dataLength > length ? length : this.dataLength));
		}
		this.dataLength = length;
	}
	
	public void increment(int length){
		resize(this.dataLength + length);
	}
	
	/**
	 * Only the cursors move back to 0; contents and capacity stay, so later packs overwrite from
	 * the start.
	 */
	public void rewind(){
		this.readMark = 0;
		this.writeMark = 0;
	}
	
	public MspCacheValue copy() {
    	MspCacheValue copyValue = new MspCacheValue();
    	// reset allocates a new array and copies into it, so later writes to either value do not
    	// affect the other.
    	copyValue.reset(this.data, this.dataLength);
    	copyValue.setReadMark(this.readMark);
    	copyValue.setWriteMark(this.writeMark);
    	return copyValue;
    }
	
	
    public MspCacheValue(){
    	this(DEFAULT_DATA_SIZE);
    }
    
    public MspCacheValue( byte[] data ){
    	this(data, data == null ? 0 : data.length);
    }
    
    public MspCacheValue(int capacility){
    	this(null, capacility);
    }
    
    public MspCacheValue(byte[] data, int dataLength){
    	reset(data, dataLength);
    }
    
    /**
     * The string's bytes become the raw contents, with both cursors at 0 and no length prefix. If
     * the charset name is unsupported, data stays null and the length stays 0.
     */
    public MspCacheValue(String data){
    	if(StringUtils.isNotEmpty(data)){
    		byte[] strBytes;
			try {
				strBytes = data.getBytes(ByteUtils.DEFAULT_CHARSET.displayName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
    		reset(strBytes, strBytes.length);
    	}
    	else{
    		reset();
    	}
    }
	
	public byte[] getData() {
		return data;
	}

	/**
	 * Replaces the array without touching dataLength or the cursors, so callers must set those to
	 * match.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public int getReadMark() {
		return readMark;
	}

	public void setReadMark(int readMark) {
		this.readMark = readMark;
	}

	public int getWriteMark() {
		return writeMark;
	}

	public void setWriteMark(int writeMark) {
		this.writeMark = writeMark;
	}
	
	
	
	/*******************************************************/
	/* 接口函数                                            */
	/*******************************************************/
	
	/**数组形式的数据打包
	 * @param data
	 * @param dataLength
	 */
	public void pack(byte[] data, int dataLength){
		// Null data or a non-positive length writes nothing.
		if(data != null && dataLength > 0){
    		// Grows by the packed length. For example, with capacity 1024 and writeMark 1020,
    		// packing a long (8 bytes) grows the array to 1032.
    		if((this.writeMark + dataLength) > this.dataLength){
    			increment(dataLength);
    		}
    		System.arraycopy(data, 0, this.data, this.writeMark, dataLength);
    		this.writeMark += dataLength;
		}
	}
	
	public void pack(byte[] data){
		if(data != null){
			pack(data, data.length);
		}
	}
		
	public void pack(byte data){
		byte[] databytes = {data};
		pack(databytes);
	}
	
	public void pack(short data){
		byte[] dataBytes = ByteUtils.getBytes(data);
		pack(dataBytes);
	}
	
	public void pack(int data){
		byte[] dataBytes = ByteUtils.getBytes(data);
		pack(dataBytes);
	} 
	
	public void pack(long data){
		byte[] dataBytes = ByteUtils.getBytes(data);
		pack(dataBytes);
	}
	
	public void pack(float data){
		byte[] dataBytes = ByteUtils.getBytes(data);
		pack(dataBytes);
	}
	
	public void pack(double data){
		byte[] dataBytes = ByteUtils.getBytes(data);
		pack(dataBytes);
	}
	
	public void pack(String data){
		if(data == null){
			// Null and empty strings both write only the length 0, which unpackString reads back
			// as null.
			pack(0);
		}
		else if("".equals(data)){
			pack(0);
		}
		else{
			byte[] dataBytes = ByteUtils.getBytes(data);
			pack(dataBytes.length);
			pack(dataBytes);
		}
	}
	
	public void pack(Date data) {
		if (data == null) {
			pack(0L);
		} else {
			Calendar cl = Calendar.getInstance();
			cl.setTime(data);
			// Calendar millis equal the Date's epoch millis. A null date becomes 0, and unpackDate
			// turns 0 back into null.
			pack(cl.getTimeInMillis());
		}
	}
	
	public void pack(boolean data) {
		if (data) {
			// A boolean takes a full 4-byte int; unpackBoolean treats only 1 as true.
			pack(1);
		} else {
			pack(0);
		}
	}
	
	
	/**
	 * Written as a length-prefixed Base64 string of the Java-serialized object; null, or an object
	 * that cannot be serialized, writes length 0.
	 */
	public void pack(Object data) {
		String base64Str = null;
		if( data != null ){
			ObjectOutputStream oos = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				
				oos.writeObject(data);
				byte[] bytes = baos.toByteArray();
				
				// The Base64 text, not the raw serialized bytes, is what gets length-prefixed;
				// unpackObject decodes it back.
				base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
			} catch (IOException e) {
				logger.error("Pack\u5bf9\u8c61\u5f02\u5e38\uff01", e);
				// 序列化失败时同null，只写入长度0
				base64Str = null;
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						logger.error("\u5173\u95edObjectOutputStream\u5f02\u5e38\uff01", e);
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						logger.error("\u5173\u95edByteArrayOutputStream\u5f02\u5e38\uff01", e);
					}
				}
			}
		}
		this.pack(base64Str);
	};
	
	
	/**
	 * 从读取位置取出指定长度的字节，越界时返回null
	 * @param length
	 * @return
	 */
	public byte[] unpackBytes(int length) {
		byte[] data = null;
		// The bound is capacity, not writeMark, so a read past the written data but within the
		// array returns whatever bytes lie there instead of null.
		if ((this.readMark + length) > this.dataLength) {
			logger.error("Unpack\u5b57\u8282\u6570\u7ec4\u5f02\u5e38\uff0c\u6570\u7ec4\u8d8a\u754c\uff01[DataLength="+this.dataLength+",ReadMark="+this.readMark+", Length="+length+"]");
		} else {
			data = new byte[length];
			System.arraycopy(this.data, this.readMark, data, 0, length);
			this.readMark = this.readMark + length;
		}
		return data;
	}
	
	public byte unpackByte(){
		return unpackBytes(1)[0];
	}
	
	public byte[] unpackBytes(){
		// Pairs with a separately packed int length, since pack(byte[]) itself writes no prefix.
		int length = unpackInt();
		return unpackBytes(length);
	}
	
	public short unpackShort(){
		byte[] dataBytes = unpackBytes(2);
		return ByteUtils.getShort(dataBytes);
	}
	
	public int unpackInt(){
		byte[] dataBytes = unpackBytes(4);
		return ByteUtils.getInt(dataBytes);
	}
	
	public long unpackLong(){
		byte[] dataBytes = unpackBytes(8);
		return ByteUtils.getLong(dataBytes);
	}
	
	public float unpackFloat(){
		byte[] dataBytes = unpackBytes(4);
		return ByteUtils.getFloat(dataBytes);
	}
	
	public double unpackDouble(){
		byte[] dataBytes = unpackBytes(8);
		return ByteUtils.getDouble(dataBytes);
	}
	
	public boolean unpackBoolean() {
		int value = unpackInt();
		return value == 1;
	}
	
	public String unpackString(){
		String str;
		int length = unpackInt();
		// Length 0 means null. A one-byte payload of 0 reads as the empty string, and any other
		// single byte is decoded by ByteUtils.
		if (length == 0) {
			str = null;
		} else if (length == 1) {
			byte b = unpackByte();
			if (b == 0) {
				str = "";
			} else {
				byte[] data = new byte[] { b };
				str = ByteUtils.getString(data);
			}
		} else {
			byte[] dataBytes = unpackBytes(length);
			str = ByteUtils.getString(dataBytes);
		}
		return str;
	}
	
	public Date unpackDate() {
		Date result = null;
		long value = unpackLong();
		// A date at epoch 0 cannot be told apart from a null date.
		if (0 == value) {
			result = null;
		} else {
			result = new Date(value);
		}
		return result;
	}
	
	
	@SuppressWarnings("unchecked")
	public <T> T unpackObject(final Class<T> type) {
		// Reads the length-prefixed Base64 text written by pack(Object); null or empty text yields
		// null without any decoding.
		String base64Str = unpackString();
		if (StringUtils.isNotEmpty(base64Str)) {
			ObjectInputStream ois = null;
			ByteArrayInputStream bais = null;
			try {
				byte[] base64 = Base64.decode(base64Str, Base64.DEFAULT);
				bais = new ByteArrayInputStream(base64);
				ois = new ObjectInputStream(bais) {
					private boolean rootResolved = false;

					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Only the first class descriptor, the stream's root object, must match
						// the requested type by name; nested classes resolve normally. A null type
						// fails this check.
						if (!rootResolved) {
							rootResolved = true;
							if (type == null || !desc.getName().equals(type.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected class");
							}
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						// A proxy class at the root is rejected before any class has passed the
						// name check.
						if (!rootResolved) {
							throw new InvalidClassException("proxy", "unexpected class");
						}
						return super.resolveProxyClass(interfaces);
					}
				};
				Object result = ois.readObject();
				// Requires an exact class match, so an instance of a subclass of type falls
				// through to the null return.
				if (result.getClass().equals(type)) {
					return (T) result;
				}
			} catch (Exception e) {
				// Every decode or check failure is logged here and ends in the null return below.
				logger.error("\u5c01\u88c5\u5b57\u8282\u6d41\u5f02\u5e38\uff01");
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						logger.error("\u5173\u95edObjectInputStream\u5f02\u5e38\uff01", e);
					}
				}
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						logger.error("\u5173\u95edByteArrayInputStream\u5f02\u5e38\uff01", e);
					}
				}
			}

		}
		return null;
	}
	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality include the whole array, unwritten capacity too, plus both cursors.
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + (dataLength ^ (dataLength >>> 32));
		result = prime * result + (readMark ^ (readMark >>> 32));
		result = prime * result + (writeMark ^ (writeMark >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MspCacheValue other = (MspCacheValue) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		if (dataLength != other.dataLength)
			return false;
		if (readMark != other.readMark)
			return false;
		if (writeMark != other.writeMark)
			return false;
		return true;
	}
}
