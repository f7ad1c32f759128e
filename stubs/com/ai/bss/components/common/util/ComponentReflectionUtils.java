// 替身: 代替厂商库 com.ai.bss.components 的反射工具: 经子类的 setter 把父类对象的属性值复制到子类对象。
package com.ai.bss.components.common.util;

import org.springframework.beans.BeanUtils;

public class ComponentReflectionUtils {

    public static void copyAttributeFromParent(Object parent, Object child) {
        BeanUtils.copyProperties(parent, child);
    }
}
