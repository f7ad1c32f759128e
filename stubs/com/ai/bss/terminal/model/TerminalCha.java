// 替身: 代替厂商终端库 com.ai.bss.terminal 的终端特征 (res_terminal_cha 的一行)。
package com.ai.bss.terminal.model;

import lombok.Data;

@Data
public class TerminalCha {
    private String chaSpecCode;
    private String value;
}
