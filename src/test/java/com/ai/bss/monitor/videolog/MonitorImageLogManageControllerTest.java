package com.ai.bss.monitor.videolog;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.bss.components.minio.service.MinioService;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MonitorImageLogManageControllerTest extends MonitorLogTestSupport {
    private static final String URL = "/monitorImageLog/";

    @Autowired
    private MinioService minioService;

    private long createImage(String resourceId, String fileName, String imageTime) throws Exception {
        return create(URL + "createMonitorImageLog", "{'resourceId':'" + resourceId + "','imageUrl':'http://minio/aiimage/"
                + fileName + "','fileSize':2048,'imageTime':'" + imageTime + "'}", "monitorImageLogId");
    }

    @Test
    void createAndQueryById() throws Exception {
        long id = createImage("cam1", "aiimage_cam1-img20260101100000.png", "2026-01-01 10:00:00");

        postJson(URL + "queryMonitorImageLog", "{'monitorImageLogId':" + id + "}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.resourceId").value("cam1"))
                .andExpect(jsonPath("$.data.imageTime").value("2026-01-01 10:00:00"));
        mvc.perform(get(URL + "queryOneMonitorImageLog").param("monitorImageLogId", String.valueOf(id)))
                .andExpect(jsonPath("$.data.monitorImageLogId").value(id))
                .andExpect(jsonPath("$.data.fileSize").value(2048));

        mvc.perform(get(URL + "queryOneMonitorImageLog").param("monitorImageLogId", ""))
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("操作失败"));
        assertThatThrownBy(() -> mvc.perform(get(URL + "queryOneMonitorImageLog").param("monitorImageLogId", "999999")))
                .hasRootCauseMessage("监控视频不存在");
        postJson(URL + "createMonitorImageLog", "{'resourceId':'cam1'}").andExpect(jsonPath("$.message").value("新增失败"));
    }

    @Test
    void viewImageStreamsStoredFileOr404() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        minioService.putObject("aiimage", "aiimage_cam1-img20260101100000.png", new ByteArrayInputStream(png), "image/png");
        long stored = createImage("cam1", "aiimage_cam1-img20260101100000.png", "2026-01-01 10:00:00");
        long missing = createImage("cam1", "aiimage_cam1-img20260101100500.jpg", "2026-01-01 10:05:00");

        mvc.perform(get(URL + "viewImage").param("imageLogId", String.valueOf(stored)))
                .andExpect(status().isOk())
                .andExpect(content().contentType("image/png"))
                .andExpect(header().string("X-Original-File-Name", "aiimage_cam1-img20260101100000"))
                .andExpect(content().bytes(png));
        mvc.perform(get(URL + "viewImage").param("imageLogId", String.valueOf(missing))).andExpect(status().isNotFound());

        // 每次预览后存储的输入流须关闭, 打开的文件数不随预览次数增长
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long openFiles = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            mvc.perform(get(URL + "viewImage").param("imageLogId", String.valueOf(stored))).andExpect(status().isOk());
        }
        assertThat(os.getOpenFileDescriptorCount()).isLessThan(openFiles + 10);
    }

    @Test
    void imagesOfResourceInTimeRangeOrderedByImageTime() throws Exception {
        long later = createImage("cam1", "aiimage_b.png", "2026-01-01 10:20:00");
        long earlier = createImage("cam1", "aiimage_a.png", "2026-01-01 10:10:00");
        createImage("cam1", "aiimage_c.png", "2026-01-01 11:00:00");
        createImage("cam2", "aiimage_d.png", "2026-01-01 10:15:00");

        postJson(URL + "getMonitorImageLogByTime", "{'businessParams':{'resourceId':'cam1',"
                + "'beginTime':'2026-01-01 10:00:00','endTime':'2026-01-01 10:30:00'}}")
                .andExpect(jsonPath("$.data[*].monitorImageLogId").value(contains((int) earlier, (int) later)));
    }

    @Test
    void modifySavesChangedRow() throws Exception {
        long id = createImage("cam1", "aiimage_a.png", "2026-01-01 10:00:00");

        postJson(URL + "modifyMonitorImageLog", "{'monitorImageLogId':" + id + ",'resourceId':'cam2','imageUrl':'aiimage_new.png'}")
                .andExpect(jsonPath("$.data.imageUrl").value("aiimage_new.png"));
        assertThat(jdbc.queryForMap("SELECT RESOURCE_TOOL_ID, IMAGE_URL FROM se_monitor_image_log WHERE MONITOR_IMAGE_LOG_ID = ?", id))
                .containsValues("cam2", "aiimage_new.png");

        postJson(URL + "modifyMonitorImageLog", "{'imageUrl':'aiimage_new.png'}").andExpect(jsonPath("$.message").value("修改失败"));
    }

    @Test
    void deleteRemovesListedRows() throws Exception {
        long first = createImage("cam1", "aiimage_a.png", "2026-01-01 10:00:00");
        long second = createImage("cam1", "aiimage_b.png", "2026-01-01 10:01:00");
        long kept = createImage("cam1", "aiimage_c.png", "2026-01-01 10:02:00");

        postJson(URL + "deleteMonitorImageLog", "{'monitorImageLogIds':'" + first + "," + second + "'}")
                .andExpect(jsonPath("$.success").value(true));
        assertThat(jdbc.queryForList("SELECT MONITOR_IMAGE_LOG_ID FROM se_monitor_image_log", Long.class)).containsExactly(kept);

        postJson(URL + "deleteMonitorImageLog", "{}").andExpect(jsonPath("$.message").value("删除失败"));
    }

    @Test
    void pagedListJoinsTerminalAndProduct() throws Exception {
        createImage("cam1", "aiimage_a.png", "2026-01-01 10:00:00");
        createImage("cam1", "aiimage_b.png", "2026-01-01 10:01:00");
        createImage("cam2", "aiimage_c.png", "2026-01-01 10:02:00");

        postJson(URL + "findMonitorImageList", "{'pageNumber':1,'pageSize':1,'businessParams':{'resourceIdOrName':'一号'}}")
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].resourceId").value("cam1"))
                .andExpect(jsonPath("$.data[0].resourceName").value("一号摄像头"))
                .andExpect(jsonPath("$.data[0].productName").value("球机"))
                .andExpect(jsonPath("$.data[0].fileSize").value(2048))
                .andExpect(jsonPath("$.data[0].imageTimeStr").value("2026-01-01 10:00:00"));
        postJson(URL + "findMonitorImageList", "{'businessParams':{'productId':'spec2'}}")
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].resourceId").value("cam2"));

        assertThatThrownBy(() -> postJson(URL + "findMonitorImageList", "{'businessParams':{'resourceIdOrName':'x\\u0027 or 1=1 --'}}"))
                .hasRootCauseInstanceOf(com.ai.abc.exception.BaseException.class);
    }
}
