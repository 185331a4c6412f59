/*
 * Static string helper: copyIfNotEmpty returns an empty string for null or empty input, and
 * otherwise a string equal to the input.
 */
package app.util2;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 构建String
 */

public abstract class StringBuilding {

    // 常量(默认值)
    public static final int DEFAULT_VALUE = 0;

    static {
        // 编译正则表达式(数字、英文、中文), 结果未保存
        Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");
    }


    // copy字符串(会跳过空字符串而不执行copy操作)
    public static String copyIfNotEmpty(String string){
        // 512 is only the builder's initial capacity, not a length limit; longer input still grows
        // the builder.
        StringBuilder builder = new StringBuilder(512);
        // TextUtils.isEmpty covers both null and "", so neither reaches append and the result for
        // both is "".
        if(!TextUtils.isEmpty(string))builder.append(string);
        return builder.toString();
    }


}
