/*
 * Holds an untyped key-to-object payload in a HashMap and offers typed reads on top of it. Each
 * numeric, text or flag getter looks the key up and converts whatever type is stored. A missing
 * key or unparsable text falls back to 0, null or false. Flags travel as the strings "1" and "0":
 * setBoolValue and getBoolValue write that form, and isTrue reads it back alongside real Boolean
 * values.
 */
package kr.ac.vallavo.client.end.api.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Payload 를 담는 일반적인 용도의 DTO.
 */
public class GeneralDTO implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Only the no-arg constructor allocates this directly; the map constructor relies on
     * addDataMap to create it, so every constructor leaves it non-null.
     */
    protected Map<String, Object> dataMap;

    public GeneralDTO() {
        this.dataMap = new HashMap();
    }

    /**
     * <pre>
     * 새로운 dataMap 데이터를 현재 Map에 추가한다.
     * </pre>
     *
     */
    public void addDataMap(Map<String, Object> dataMap_) {
        // This allocation is what initializes the map for the map constructor, so new
        // GeneralDTO(null) still ends with an empty map.
        if (this.dataMap == null) {
            this.dataMap = new HashMap();
        }
        if (dataMap_ == null || dataMap_.size() < 1) {
            return;
        }
        // Entries are copied one by one, so incoming keys overwrite existing ones and all other
        // existing keys stay.
        for (String key : dataMap_.keySet()) {
            this.dataMap.put(key, dataMap_.get(key));
        }
    }

    public Object get(String key) {
        return this.dataMap.get(key);
    }

    public Map<String, Object> getDataMap() {
        // Returns a fresh map holding the same value references. Callers can add or remove keys
        // without affecting this object, but changes inside a stored value are seen by both.
        Map<String, Object> rtnMap = new HashMap();
        if (this.dataMap == null || this.dataMap.size() <= 0) {
            return rtnMap;
        }
        for (String key : this.dataMap.keySet()) {
            rtnMap.put(key, this.dataMap.get(key));
        }
        return rtnMap;
    }

    public double getDouble(String key) {
        // A missing key and unparsable text both yield 0.0, so they look like a stored zero. For
        // example, "3.5" gives 3.5, "abc" gives 0.0, and a Long 7 is parsed from its text to 7.0.
        if (!this.dataMap.containsKey(key)) {
            return 0.0d;
        }
        Object tmpObj = this.dataMap.get(key);
        try {
            if (tmpObj instanceof Integer) {
                return ((Integer) tmpObj).doubleValue();
            }
            if (tmpObj instanceof Double) {
                return ((Double) tmpObj).doubleValue();
            }
            if (tmpObj instanceof String) {
                return Double.parseDouble((String) tmpObj);
            }
            return Double.parseDouble(tmpObj.toString());
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    public int getInt(String key) {
        if (!this.dataMap.containsKey(key)) {
            return 0;
        }
        Object tmpObj = this.dataMap.get(key);
        try {
            // A Double such as 3.5 is not truncated. It is parsed from the text "3.5", which
            // throws and yields 0.
            if (tmpObj instanceof Integer) {
                return ((Integer) tmpObj).intValue();
            }
            if (tmpObj instanceof String) {
                return Integer.parseInt((String) tmpObj);
            }
            return Integer.parseInt(tmpObj.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        if (!this.dataMap.containsKey(key)) {
            return 0;
        }
        Object tmpObj = this.dataMap.get(key);
        try {
            // Integer values are widened; any other type, such as a Double, is parsed from its
            // text.
            if (tmpObj instanceof Integer) {
                return ((Integer) tmpObj).intValue();
            }
            if (tmpObj instanceof Long) {
                return ((Long) tmpObj).longValue();
            }
            if (tmpObj instanceof String) {
                return Long.parseLong((String) tmpObj);
            }
            return Long.parseLong(tmpObj.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        if (!this.dataMap.containsKey(key)) {
            return null;
        }
        Object tmpObj = this.dataMap.get(key);
        // Non-string values are rendered through toString, so Integer 5 becomes "5". A missing key
        // gives null, not an empty string.
        if (tmpObj instanceof String) {
            return (String) tmpObj;
        }
        return tmpObj.toString();
    }

    protected boolean isBoolValue(String tmpStr) {
        boolean flag = false;
        // Only "1" after trimming counts as true: " 1 " is true, while "true" or "Y" is false.
        if (tmpStr != null && "1".equals(tmpStr.trim()))
            flag = true;

        return flag;
    }

    public boolean isExist(String key) {
        return this.dataMap.containsKey(key);
    }

    public boolean isTrue(String key) {
        if (!this.dataMap.containsKey(key)) {
            return false;
        }
        Object tmpObj = this.dataMap.get(key);
        // A Boolean is used directly. Anything else goes through getString and isBoolValue, so
        // Integer 1 and the string "1" are both true.
        if (tmpObj instanceof Boolean) {
            return ((Boolean) tmpObj).booleanValue();
        }
        return isBoolValue(getString(key));
    }

    public boolean isValid(String tmpStr) {
        // Does not read the map; it only checks that the given text has a non-whitespace
        // character.
        if (tmpStr == null || tmpStr.trim().length() < 1) {
            return false;
        }
        return true;
    }

    public Object remove(String key) {
        if (this.dataMap == null) {
            return null;
        }
        return this.dataMap.remove(key);
    }

    public Object set(String key, Object data) {
        return this.dataMap.put(key, data);
    }

    public void setBoolValue(String key, String flag) {
        // Any flag other than exactly "1", including null, is stored as "0", which is the form
        // isTrue reads.
        if ("1".equals(flag)) {
            set(key, "1");
        } else {
            set(key, "0");
        }
    }

    @Override
    public String toString() {
        // Produces text like GeneralDTO{a='1', b='x'} in HashMap iteration order, which is not
        // insertion order.
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{");
        if (this.dataMap != null && this.dataMap.size() > 0) {
            int i = 0;
            for (String key : this.dataMap.keySet()) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(key).append("=").append("'").append(this.dataMap.get(key)).append("'");
                i++;
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Does not run the no-arg constructor, so the map is created inside addDataMap.
     */
    public GeneralDTO(Map<String, Object> dataMap_) {
        addDataMap(dataMap_);
    }

    /**
     * Inverse of isBoolValue: true becomes "1" and false becomes "0".
     */
    public String getBoolValue(boolean flag) {
        if (flag) {
            return "1";
        }
        return "0";
    }
}
