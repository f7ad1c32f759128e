// 替身: 代替厂商库 com.ai.abc 的实体基类, 仅供本服务的实体继承。
package com.ai.abc.jpa.model;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AbstractEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
