/*
 * Shared constants of the RPC layer: the log name, plus enums for response codes, data codec types
 * and transport types, each constant carrying an int code.
 */
package com.brarolia.rpc.core;

/**
 * There some constants predefined for service
 *
 */
public interface RemotingConstants {
	String REMOTING_LOG_NAME = "RPCLog";
	
    /**
     * For every constant, index and value are equal (0 to 3), so getIndex and getNumber currently
     * return the same number.
     */
    public enum ResponseCode {
    	SUCCESS(0, 0),
    	SYSTEM_ERROR(1, 1),
    	SYSTEM_BUSY(2, 2),
        REQUEST_CODE_NOT_SUPPORTED(3, 3);
    	
    	/**
    	 * Overloads the generated valueOf(String) and maps a number to its constant, so 2 gives
    	 * SYSTEM_BUSY; anything outside 0 to 3 returns null, which callers must check.
    	 */
    	public static ResponseCode valueOf(int value) {
              switch (value) {
                case 0:
                    return SUCCESS;
                case 1:
                    return SYSTEM_ERROR;
                case 2:
                	return SYSTEM_BUSY;
                case 3:
                    return REQUEST_CODE_NOT_SUPPORTED;
                default:
                    return null;
              }
            }
    	 public final int getNumber() {
    		    return value;
    	 }
    	 public int getIndex() {
             return index;
         }
    	 
         /**
          * These ints are separate from getNumber: SYSTEM_ERROR.getNumber() is 1 while
          * SYSTEM_ERROR_VALUE is -1, and NETWORK_EXCEPTION_VALUE has no enum constant, so
          * valueOf(int) returns null for all of them except 0.
          */
         public static final int SUCCESS_VALUE = 0;
    	 public static final  int SYSTEM_ERROR_VALUE = -1;
         public static final int SYSTEM_BUSY_VALUE = -2;
         public static final int REQUEST_CODE_NOT_SUPPORTED_VALUE = -4;
         public static final int NETWORK_EXCEPTION_VALUE = -3;
         
    	 private final int index;
         private final int value; 
         private ResponseCode(int index, int value) {
              this.index = index;
              this.value = value;
         }
    };
    
    public enum CodecType {
        P_SOAP(1),   //soap
        P_JSON(2),   //json
        P_TLV(4),  //TLV
        
        P_HTTP(8), //http
        /**
         * Combined codes are bitwise sums of the base codes: 9 is 1|8 and 10 is 2|8.
         */
        P_SOAP_ON_HTTP(9), //p_soap+p_http
        P_JSON_ON_HTTP(10), //p_json+p_http

        P_PDU(16),  //pdu
        P_MTP(17);  //MTP(p_pdu+p_http)
        private int value;
        private CodecType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };
    
    public enum TransportType {
    	UNKNOWN_TRANSPORT(0),
        TLS(1),//tls
        TCP(2),   //tcp
        UDP(3),  //udp
        
        SCTP(4), //sctp
        DCCP(5), //DCCP
        DTLS(6),
        HTTP(7),
        HTTPS(8),
        /**
         * MAX_TRANSPORT is the only negative code, and this enum has no lookup from int.
         */
        MAX_TRANSPORT(-1);
        private int value;
        private TransportType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };
	
}
