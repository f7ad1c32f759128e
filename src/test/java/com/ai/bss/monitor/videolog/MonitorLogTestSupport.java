/*
 * Gives the Spring Boot integration tests a shared MockMvc and JdbcTemplate, a known database
 * state, and helpers that post single-quoted JSON and read back a created row's id. Before each
 * test the log, terminal, spec and terminal relation/characteristic tables are emptied. Then
 * cam1/spec1 and cam2/spec2 are inserted, so subclasses can count on those terminals and on empty
 * log tables.
 */
package com.ai.bss.monitor.videolog;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 共用准备: 在 MariaDB 的 aiot 库上启动整个服务, 每个测试前清空各表并建两个终端 cam1、cam2。
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class MonitorLogTestSupport {
    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * Deleting before inserting keeps rows that tests add straight into res_terminal_rela or
     * res_terminal_cha from leaking into the next test.
     */
    @BeforeEach
    void resetTables() {
        for (String table : new String[] {"se_monitor_video_log", "se_monitor_image_log", "res_terminal",
                "res_resource_spec", "cb_spec", "res_terminal_rela", "res_terminal_cha"}) {
            jdbc.update("DELETE FROM " + table);
        }
        jdbc.update("INSERT INTO res_terminal VALUES ('cam1','一号摄像头','spec1'),('cam2','二号摄像头','spec2')");
        jdbc.update("INSERT INTO res_resource_spec VALUES ('spec1'),('spec2')");
        jdbc.update("INSERT INTO cb_spec VALUES ('spec1','球机'),('spec2','枪机')");
    }

    /** 单引号写的 JSON 换成双引号 */
    protected static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    protected ResultActions postJson(String url, String singleQuoted) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json(singleQuoted)));
    }

    /** 经新增路由保存一行, 返回应答中的新 id */
    protected long create(String url, String json, String idName) throws Exception {
        String body = postJson(url, json).andReturn().getResponse().getContentAsString();
        // The id is read from "$.data.<idName>". When the route fails and data is null, the read
        // or the unboxing fails rather than producing an id.
        return ((Number) JsonPath.read(body, "$.data." + idName)).longValue();
    }
}
