package com.talvelio.api.b;

/**
 * 
 * <b>功能描述：请求参数类。</b><br>
 */
public class RequestParam {
    
   private int code;
   private int type;
   private int flag;
   private String name;
   private String value;
   private String key;
   private String sign;
   private long timestamp;
   /**
    * @return the code
    */
   public int getCode() {
       return code;
   }
   /**
    * @param code the code to set
    */
   public void setCode(int code) {
       this.code = code;
   }
   /**
    * @return the type
    */
   public int getType() {
       return type;
   }
   /**
    * @param ptype the ptype to set
    */
   public void setType(int ptype) {
       this.type = ptype;
   }
   /**
    * @return the flag
    */
   public int getFlag() {
       return flag;
   }
   /**
    * @param flag the flag to set
    */
   public void setFlag(int flag) {
       this.flag = flag;
   }
   /**
    * @return the name
    */
   public String getName() {
       return name;
   }
   /**
    * @param name the name to set
    */
   public void setName(String name) {
       this.name = name;
   }
   /**
    * @return the value
    */
   public String getValue() {
       return value;
   }
   /**
    * @param value the value to set
    */
   public void setValue(String value) {
       this.value = value;
   }
   /**
    * @return the key
    */
   public String getKey() {
       return key;
   }
   /**
    * @param key the key to set
    */
   public void setKey(String key) {
       this.key = key;
   }
   /**
    * @return the sign
    */
   public String getSign() {
       return sign;
   }
   /**
    * @param sign the sign to set
    */
   public void setSign(String sign) {
       this.sign = sign;
   }
   /**
    * @return the timestamp
    */
   public long getTimestamp() {
       return timestamp;
   }
   /**
    * @param timestamp the timestamp to set
    */
   public void setTimestamp(long timestamp) {
       this.timestamp = timestamp;
   }
   
}
