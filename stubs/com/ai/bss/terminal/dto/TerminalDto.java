// 替身: 代替厂商终端库 com.ai.bss.terminal 的终端信息, 带其特征列表。
package com.ai.bss.terminal.dto;

import com.ai.bss.terminal.model.TerminalCha;

import java.util.List;

import lombok.Data;

@Data
public class TerminalDto {
    private List<TerminalCha> terminalChaList;
}
