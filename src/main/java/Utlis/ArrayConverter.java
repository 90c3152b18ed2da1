/*
 * Parses comma separated strings of integers into int arrays or lists, and searches an int array
 * for a value. Two variants read "key|value" pairs and take the part before or after the bar. An
 * empty string gives an empty result, and a piece that is not a plain integer makes
 * Integer.valueOf throw NumberFormatException to the caller.
 */
package Utlis;

import java.util.ArrayList;
import java.util.List;

public class ArrayConverter {

    public static boolean checkIndexOf (int needle_value, int[] haystack_arr){
        boolean find = false;
        // Linear scan that stops at the first match; an empty array gives false.
        for (int i = 0; i < haystack_arr.length ; i++){
            if (haystack_arr[i] == needle_value){
                find = true;
                break;
            }
        }
        return find;
    }

    public static int[] splitArrayIntFromString(String txt){
        int[] array;
        String[] strings;
        if (txt.length() > 0) {
            if (txt.contains(",")) {
                // String.split drops trailing empty pieces, so "3,5," gives two entries, while
                // ",3" keeps an empty first piece that then fails to parse.
                strings = txt.split(",");
            } else {
                strings = new String[1];
                strings[0] = txt;
            }
            array = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                // Example: "3,5,8" becomes {3, 5, 8}.
                array[i] = Integer.valueOf(strings[i]);
            }
        }else {
            array = new int[0];
        }
        return array;
    }
    public static int[] splitKeysArrayIntFromString(String txt){
        int[] array;
        String[] strings;
        String[] pair;
        if (txt.length() > 0) {
            if (txt.contains(",")) {
                strings = txt.split(",");
            } else {
                strings = new String[1];
                strings[0] = txt;
            }
            array = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                // The bar is escaped because split takes a regex. "4|10,7|20" gives the keys {4,
                // 7}.
                pair = strings[i].split("\\|");
                array[i] = Integer.valueOf(pair[0]);
            }
        }else {
            array = new int[0];
        }
        return array;
    }
    public static int[] splitValuesArrayIntFromString(String txt){
        int[] array;
        String[] strings;
        String[] pair;
        if (txt.length() > 0) {
            if (txt.contains(",")) {
                strings = txt.split(",");
            } else {
                strings = new String[1];
                strings[0] = txt;
            }
            array = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                // An entry without a bar leaves its slot at the default 0: "4|10,7|20" gives {10,
                // 20}, but "4,7|20" gives {0, 20}.
                if (strings[i].contains("|")) {
                    pair = strings[i].split("\\|");
                    array[i] = Integer.valueOf(pair[1]);
                }
            }
        }else {
            array = new int[0];
        }
        return array;
    }
    public static List<Integer> splitListIntFromString(String txt){
        List<Integer> valuesList;
        String[] strings;
        if (txt.length() > 0) {
            if (txt.contains(",")) {
                strings = txt.split(",");
            } else {
                strings = new String[1];
                strings[0] = txt;
            }
            // Same parsing as splitArrayIntFromString, boxed into a mutable ArrayList.
            valuesList = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                valuesList.add(Integer.valueOf(strings[i]));
            }
        }else {
            valuesList = new ArrayList<>();
        }
        return valuesList;
    }

}
