package com.beldatra.sm.client.base.policy.member;

/**
 * Counts every character of value that occurs anywhere in character. Repeats count each time, so
 * "aab" against "ab" gives 3.
 */
public class PolicyUtil {
    /**
     * 分析字符串 value 中包含的 character 数目
     * @param value char[]
     * @param character String
     * @return int
     */
    public static int getMatchCharCounter(char[] value, String character) {
        int counter = 0;
        // A null or empty array gives 0. The String overload below expects a non-null value.
        if (value != null && value.length > 0) {
            for (char tmp : value) {
                if (character.indexOf(tmp) >= 0) {
                    counter++;
                }
            }
        }
        return counter;
    }
    
    /**
     * 分析字符串 value 中包含的 character 数目
     * @param value String
     * @param character String
     * @return int
     */
    public static int getMatchCharCounter(String value, String character) {
        int counter = 0;
        for (int i = 0; i < value.length(); i++) {
            char tmp = value.charAt(i);
            if (character.indexOf(tmp) >= 0) {
                counter++;
            }
        }
        return counter;
    }

}
