// 替身: 代替厂商库 com.ai.bss.infrastructure 的防 SQL 注入检查: 对象的字符串字段含注入片段时抛出 BaseException。
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;

import java.util.regex.Pattern;

import org.springframework.util.ReflectionUtils;

public class CheckSqlInjection {
    private static final Pattern INJECTION = Pattern.compile(
            "'|\"|--|/\\*|;|\\b(or|and)\\b\\s*\\S+\\s*=|\\bunion\\b.*\\bselect\\b", Pattern.CASE_INSENSITIVE);

    public static void checkObject(Object object) {
        if (object == null) {
            return;
        }
        ReflectionUtils.doWithFields(object.getClass(), field -> {
            ReflectionUtils.makeAccessible(field);
            Object value = field.get(object);
            if (value != null && INJECTION.matcher((String) value).find()) {
                throw new BaseException("参数含有非法字符: " + field.getName());
            }
        }, field -> field.getType() == String.class);
    }
}
