// 替身: 代替厂商的终端服务 com.ai.bss.terminal, 从表 res_terminal_cha 读取终端特征。
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.TerminalCha;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class TerminalService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public TerminalDto findTerminalDtoByResoureId(String resourceId) {
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setTerminalChaList(jdbcTemplate.query(
                "SELECT CHA_SPEC_CODE, VALUE FROM res_terminal_cha WHERE RESOURCE_ID = ?",
                new BeanPropertyRowMapper<>(TerminalCha.class), resourceId));
        return terminalDto;
    }
}
