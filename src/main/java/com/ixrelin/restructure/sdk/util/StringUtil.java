/*
 * Static string helpers for identity numbers, URL query building and encoding, link coloring,
 * byte-to-char conversion, Chinese-character tests and a phone-number check. isIDCard checks
 * length and character rules, then passes only 18-character numbers to isIdCardLegal, which
 * compares the last character with the one getValidateCode derives from the weight and validate
 * tables. getAppleUrl and encodeUrlKV are instance methods and need a StringUtil object.
 */
package com.ixrelin.restructure.sdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	// 每位加权因子    
	private static final int weight[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,   
	        10, 5, 8, 4, 2 };    
	// 第18位校检码    
	private static final char validate[] = { '1', '0', 'X', '9', '8', '7', '6',   
	        '5', '4', '3', '2' };   
	
	/**  
     * <p>  
     * 判断是否为身份证  
     *   
     * @param Id 是否为有效的身份证号码  
     * @return 是返回true, 否返回false  
     */  
    public static boolean isIDCard(String Id) {  
        // Null or empty input is rejected before trimming, so whitespace-only input reaches the
        // length check and fails there.
        if (TextUtils.isEmpty(Id)) {  
            return false;  
        }  
  
        // 去掉头尾空白  
        Id = Id.trim();  
        // 长度错误,返回  
        if (Id.length() != 15 && Id.length() != 18) {  
            return false;  
        }  
        // 基本规则验证  
        String numLast = Id.substring(0, Id.length() - 1);  
        String numThis = Id.substring(Id.length() - 1);  
        // All characters but the last must be digits, and the last may be a digit, X or x.
        Matcher matcher = Pattern.compile("[^0-9]").matcher(numLast);  
        if (matcher.find()) {  
            return false;  
        }  
        matcher = Pattern.compile("[^0-9Xx]").matcher(numThis);  
        if (matcher.find()) {  
            return false;  
        }  
        // 15-character numbers pass on format alone; only 18-character ones get the checksum test.
        if (Id.length() != 15 && !isIdCardLegal(Id)) {  
            return false;  
        }  
        return true;  
    }  
    /**  
     * <p>  
     * 检查身份证号是否合法  
     *   
     * @param Id 需要校验的身份证号  
     * @return 合法,返回true;不合法,返回false  
     */  
    private static boolean isIdCardLegal(String Id) {  
        if (TextUtils.isEmpty(Id)) {  
            return false;  
        }  
        // 去掉头尾空白字符  
        Id = Id.trim();  
        if (Id.length() != 18) {  
            return false;  
        }  
  
        String code = Id.substring(0, 17);  
  
        String checkCode = Id.substring(17, 18);  
        String validateCode = String.valueOf(getValidateCode(code));  
  
        // equalsIgnoreCase lets a lowercase x match a computed 'X'.
        return validateCode.equalsIgnoreCase(checkCode);  
    }  
    /**  
     * <p>  
     * 根据身份证号,得到验证码  
     *   
     * @param code  
     *            身份证号前17位  
     * @return 校验码  
     */  
    private static char getValidateCode(String code) {  
        // Each of the 17 digits is multiplied by its weight and the products are summed; sum % 11
        // picks the check character. For example, a 1 followed by sixteen zeros sums to 7 and
        // yields validate[7], which is '5'.
        int sum = 0;  
  
        for (int i = 0; i < code.length(); i++) {  
            String temp = code.substring(i, i + 1);  
            int iTemp = Integer.parseInt(temp);  
            sum += iTemp * (weight[i]);  
        }  
        return validate[sum % 11];  
    }
	
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * Appends params to org as key=value pairs without encoding, in HashMap iteration order; an
	 * empty map returns org unchanged, and a null value is written as "null".
	 */
	public static String getUrl(String org, HashMap<String, String> params) {
		String bufString = org;
		if (TextUtils.isEmpty(org)) {
			return "";
		}
		if (params == null) {
			return org;
		}
		StringBuffer buffer = null;
		for (String key : params.keySet()) {
			String value = params.get(key);
			// Only the first pair can get "?", and only when org has none: "/p" becomes "/p?k=v",
			// while "/p?x=1" becomes "/p?x=1&k=v".
			if (buffer == null && !bufString.contains("?")) {
				buffer = new StringBuffer();
				buffer.append("?");
			} else {
				if (buffer == null) {
					buffer = new StringBuffer();
				}
				buffer.append("&");
			}
			buffer.append(key);
			buffer.append("=");
			buffer.append(value);
		}
		if (buffer != null) {
			bufString += buffer.toString();
		}
		return bufString;
	}

	/**
	 * Appends key:value pairs joined by commas straight onto org with no separator, e.g. "x" with
	 * a=1 gives "xa:1"; the order follows the HashMap.
	 */
	public String getAppleUrl(String org, HashMap<String, String> params) {
		String bufString = org;
		if (TextUtils.isEmpty(org)) {
			return "";
		}
		if (params == null) {
			return org;
		}

		Iterator<String> itr = params.keySet().iterator();
		StringBuilder builder = new StringBuilder();
		while (itr.hasNext()) {
			String key = itr.next();
			String value = params.get(key);
			builder.append(key);
			builder.append(":");
			builder.append(value);
			builder.append(",");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		bufString += builder.toString();
		return bufString;
	}

	/**
	 * URL-encodes each query key and value as UTF-8 and keeps the part before '?' as is; null or
	 * empty input gives "", and an encoding failure returns org.
	 */
	public String encodeUrlKV(String org) {
		try {
			StringBuilder builder = new StringBuilder();
			if(!TextUtils.isEmpty(org)) {
				String[] dataArr = org.split("\\?");
				if (dataArr.length > 0) {
					builder.append(dataArr[0]);
				}
				// split drops a trailing empty piece, so "/p?" yields just "/p" with no '?'.
				if (dataArr.length > 1) {
					builder.append("?");
					String query = dataArr[1];
					String[] params = query.split("&");
					for(int i = 0; i < params.length; i++) {
						String kvStr = params[i];
						// A lone key such as "a" becomes "a=", and "a=b c" becomes "a=b+c" because
						// URLEncoder writes a space as '+'.
						String[] kvArr = kvStr.split("=");
						if(kvArr.length == 1) {
							String key = URLEncoder.encode(kvArr[0], "UTF-8");
							builder.append(key);
							builder.append("=");
						} else {
							String key = URLEncoder.encode(kvArr[0], "UTF-8");
							String value = URLEncoder.encode(kvArr[1], "UTF-8");
							builder.append(key);
							builder.append("=");
							builder.append(value);
						}
						if(i < params.length - 1) {
							builder.append("&");
						}
					}
				}
			}
			return builder.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return org;
	}

	/**
	 * Linkify finds links of the linkType kinds, then each URLSpan range also gets a
	 * ForegroundColorSpan in the color linkStyle, so links keep their URLSpan and gain the color.
	 * Empty content, no links found or an exception all give null.
	 */
	public static SpannableString getTextViewLinkStyle(String content, int linkType, int linkStyle) {
		SpannableString spannedContent = null;
		try {

			if (TextUtils.isEmpty(content))
				return null;
			spannedContent = new SpannableString(content);
			Linkify.addLinks(spannedContent, linkType);

			URLSpan[] spans = spannedContent.getSpans(0, content.length(), URLSpan.class);
			if (spans == null || spans.length == 0)
				return null;

			for (URLSpan span : spans) {
				// 若想要去掉下划线等其他样式可以自定义一个继承的URLSpan类（然后下面的setSpan中替换即可）
				spannedContent.setSpan(new ForegroundColorSpan(linkStyle), spannedContent.getSpanStart(span), spannedContent.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return spannedContent;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String fromByteArray(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for(int i = 0; i != chars.length; i++) {
			// Masking with 0xFF maps each byte to 0-255, so byte -1 becomes char 255 instead of a
			// negative value; bytes must be non-null.
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return new String(chars);
	}

	/** 判断是否是中文字符串 */
	public static boolean isChinese(String paramString) {
		// Every char must fall in one of the listed blocks, which include punctuation and
		// full-width forms; an empty string returns true and null throws.
		char[] values = paramString.toCharArray();
		for(char c : values) {
			if(!isChinese(c)) return false;
		}
		return true;
	}

	/** 判断是否是中文字符 */
	private static boolean isChinese(char paramChar) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(paramChar);
		return (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				|| (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION);
	}

	/**
	 * Description: 判断是否含有中文
	 */
	public static boolean isChineseByREG(String str) {
		if (str == null) {
			return false;
		}
		Pattern pattern = null;
		Matcher matcher = null;
		// 正则表达式匹配中文字符串
		pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
		matcher = pattern.matcher(str.trim());
		// True when any character from U+4E00 to U+9FBF appears, e.g. "abc中".
		if (matcher.find()) {
			return true;
		}

		return false;
	}

	/**
	 * Description: 判断是否全部为中文
	 */
	public static boolean isPureChineseByReg(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		str = str.trim();
		Pattern pattern = null;
		Matcher matcher = null;
		// 正则表达式匹配非中文字符
		pattern = Pattern.compile("[^\\u4E00-\\u9FBF]");
		matcher = pattern.matcher(str.trim());
		// Any character outside the range fails, including inner spaces, so "中 文" gives false;
		// empty input also gives false.
		if (matcher.find()) {
			return false;
		}
		return true;
	}

	/**
	 * Description: 判断是否含有中文
	 */
	public static boolean isChineseByName(String str) {
		if (str == null) {
			return false;
		}
		Pattern pattern = null;
		Matcher matcher = null;
		// 正则表达式匹配中文字符串
		pattern = Pattern.compile("[\\p{InCJK Unified Ideographs}&&\\P{Cn}]");
		// The block is intersected with \P{Cn}, so unassigned code points inside it do not count.
		matcher = pattern.matcher(str.trim());
		if (matcher.find()) {
			return true;
		}

		return false;
	}

	/**
	 * 验证电话号码是否合法
	 */
	public static boolean isTelLegal(String tel) {
		if (TextUtils.isEmpty(tel)) {
			return false;
		}
		tel = tel.trim();
		// After trimming, only a leading '1' and a length of 11 are tested.
		return tel.startsWith("1") && tel.length() == 11;
	}
}
