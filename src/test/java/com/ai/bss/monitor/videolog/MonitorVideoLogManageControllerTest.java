/*
 * Exercises the /monitorVideoLog/ routes end to end: creating, listing, modifying and deleting
 * video segment rows, the paged terminal list, and the m3u8 playlists the service writes to the
 * object store. Segments are created through the create route, with file names built from their
 * begin time. Playlist checks open the returned videoUrl and count its entries. The cam2 segment
 * from createSegments is a decoy that the resource filters must leave out.
 */
package com.ai.bss.monitor.videolog;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

class MonitorVideoLogManageControllerTest extends MonitorLogTestSupport {
    private static final String URL = "/monitorVideoLog/";
    /**
     * The window ends at 10:02:10, the exact begin of the third cam1 segment. The results leave
     * that segment out, so a segment starting at endTime is not included.
     */
    private static final String RANGE = "{'resourceId':'cam1','beginTime':'2026-01-01 10:00:00','endTime':'2026-01-01 10:02:10'}";

    /** 视频文件名按约定: <桶>_<名>-video<yyyyMMddHHmmss>.<后缀> */
    private long createVideo(String resourceId, String beginTime, String endTime) throws Exception {
        // Stripping non-digits turns "2026-01-01 10:01:05" into "20260101100105", giving
        // "aivideo_cam1-video20260101100105.mp4".
        String fileName = "aivideo_" + resourceId + "-video" + beginTime.replaceAll("\\D", "") + ".mp4";
        return create(URL + "createMonitorVideoLog", "{'resourceId':'" + resourceId + "','videoUrl':'http://minio/aivideo/"
                + fileName + "','fileName':'" + fileName + "','beginTime':'" + beginTime + "','endTime':'" + endTime + "'}",
                "monitorVideoLogId");
    }

    /** 三段 cam1 视频, 一段 cam2 视频 */
    private long[] createSegments() throws Exception {
        createVideo("cam2", "2026-01-01 10:00:00", "2026-01-01 10:01:05");
        // The cam2 decoy is created first. The returned ids are the three cam1 segments in time
        // order, each 65 seconds long, which the playlist checks rely on.
        return new long[] {createVideo("cam1", "2026-01-01 10:00:00", "2026-01-01 10:01:05"),
                createVideo("cam1", "2026-01-01 10:01:05", "2026-01-01 10:02:10"),
                createVideo("cam1", "2026-01-01 10:02:10", "2026-01-01 10:03:15")};
    }

    /** 应答中 videoUrl 所指的 m3u8 文件内容 */
    private String playlist(ResultActions result) throws Exception {
        // Checking resourceId first makes a failed route fail the test before videoUrl is read. In
        // the stub store that URL is a file: URL, read as UTF-8.
        String body = result.andExpect(jsonPath("$.data.resourceId").value("cam1")).andReturn().getResponse().getContentAsString();
        try (var in = new URL(JsonPath.read(body, "$.data.videoUrl")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void createReturnsSavedRowWithNewId() throws Exception {
        postJson(URL + "createMonitorVideoLog", "{'resourceId':'cam1','videoUrl':'aivideo_cam1-video20260101100000.mp4',"
                + "'beginTime':'2026-01-01 10:00:00','endTime':'2026-01-01 10:01:05'}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.monitorVideoLogId").isNumber())
                .andExpect(jsonPath("$.data.beginTime").value("2026-01-01 10:00:00"));
        // The column is read as a string and compared by prefix, which ignores any fractional part
        // the database adds.
        assertThat(jdbc.queryForObject("SELECT BEGIN_TIME FROM se_monitor_video_log", String.class)).startsWith("2026-01-01 10:00:00");

        // Leaving out videoUrl and the times gives the error message instead of an exception.
        postJson(URL + "createMonitorVideoLog", "{'resourceId':'cam1'}").andExpect(jsonPath("$.message").value("新增失败"));
    }

    @Test
    void videoLogsByTimeAsDtos() throws Exception {
        long[] ids = createSegments();

        // Trace: data[0] is ids[0], and its fileName "01月01日 10:00" comes from
        // "video20260101100000". data[1] is the 10:01:05–10:02:10 segment, whose fileDateTimeStr
        // equals its begin time.
        postJson(URL + "queryMonitorVideoLog", RANGE)
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].monitorVideoLogId").value(ids[0]))
                .andExpect(jsonPath("$.data[0].resourceId").value("cam1"))
                .andExpect(jsonPath("$.data[0].fileType").value("mp4"))
                .andExpect(jsonPath("$.data[0].fileName").value("01月01日 10:00"))
                .andExpect(jsonPath("$.data[1].beginTimeStr").value("2026-01-01 10:01:05"))
                .andExpect(jsonPath("$.data[1].endTimeStr").value("2026-01-01 10:02:10"))
                .andExpect(jsonPath("$.data[1].fileDateTimeStr").value("2026-01-01 10:01:05"));
        // 文件名中 "-video" 后不足14位时间的片段照常列出, 只是不解析时间
        jdbc.update("INSERT INTO se_monitor_video_log (RESOURCE_TOOL_ID, VIDEO_URL, BEGIN_TIME, END_TIME) VALUES "
                + "('cam1','aivideo_cam1-video2026.mp4','2026-01-01 10:01:30','2026-01-01 10:02:00')");
        // The added row has only four digits after "-video", so it is listed with fileType "" and
        // its whole URL as fileName.
        postJson(URL + "queryMonitorVideoLog", RANGE).andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[2].fileType").value("")).andExpect(jsonPath("$.data[2].fileName").value("aivideo_cam1-video2026.mp4"));

        // A missing endTime surfaces as an exception with this root message, not as an error
        // response.
        assertThatThrownBy(() -> postJson(URL + "queryMonitorVideoLog", "{'resourceId':'cam1','beginTime':'2026-01-01 10:00:00'}"))
                .hasRootCauseMessage("参数不能为空！");
    }

    @Test
    void playlistForTimeRange() throws Exception {
        createSegments();

        // Every segment lasts 65 seconds, so splitting on the EXTINF line gives one more piece
        // than there are entries: 3 pieces means 2 segments.
        String m3u8 = playlist(postJson(URL + "queryMonitorVideoLogForM3u8", RANGE));
        assertThat(m3u8).startsWith("#EXTM3U\n").endsWith("#EXT-X-ENDLIST\n");
        assertThat(m3u8.split("#EXTINF:65,\n")).hasSize(3);
        assertThat(m3u8).contains("/aivideo/aivideo_cam1-video20260101100000.mp4\n", "/aivideo/aivideo_cam1-video20260101100105.mp4\n")
                .doesNotContain("20260101100210");

        // 视频尚未上传 (无 VIDEO_URL) 的片段不入列表, 其余照旧
        jdbc.update("INSERT INTO se_monitor_video_log (RESOURCE_TOOL_ID, BEGIN_TIME, END_TIME) VALUES ('cam1','2026-01-01 10:00:30','2026-01-01 10:01:00')");
        assertThat(playlist(postJson(URL + "queryMonitorVideoLogForM3u8", RANGE)).split("#EXTINF:65,\n")).hasSize(3);
    }

    @Test
    void playlistForOneVideo() throws Exception {
        long[] ids = createSegments();

        // For ids[1], 2 pieces means the playlist holds just that one segment.
        String m3u8 = playlist(mvc.perform(get(URL + "queryOneMonitorVideoLog").param("monitorVideoLogId", String.valueOf(ids[1]))));
        assertThat(m3u8.split("#EXTINF:65,\n")).hasSize(2);
        assertThat(m3u8).contains("aivideo_cam1-video20260101100105.mp4");

        // An empty id gives an error response, while an unknown id throws with root message
        // 监控视频不存在.
        mvc.perform(get(URL + "queryOneMonitorVideoLog").param("monitorVideoLogId", "")).andExpect(jsonPath("$.message").value("操作失败"));
        assertThatThrownBy(() -> mvc.perform(get(URL + "queryOneMonitorVideoLog").param("monitorVideoLogId", "999999")))
                .hasRootCauseMessage("监控视频不存在");
    }

    @Test
    void playlistFromPictureTime() throws Exception {
        createSegments();

        // 不早于该时刻的最早起始 10:00:00, 无结束不晚于该时刻的片段, 故到当前时间为止
        String m3u8 = playlist(mvc.perform(get(URL + "getMonitorVideoLogByPictureTime")
                .param("imageTime", "2026-01-01 10:00:00").param("resourceToolId", "cam1")));
        // 4 pieces means 3 entries: every cam1 segment from 10:00:00 on, with cam2 kept out by
        // resourceToolId.
        assertThat(m3u8.split("#EXTINF:65,\n")).hasSize(4);

        // An empty imageTime gives the error response "获取视频失败".
        mvc.perform(get(URL + "getMonitorVideoLogByPictureTime").param("imageTime", "").param("resourceToolId", "cam1"))
                .andExpect(jsonPath("$.message").value("获取视频失败"));
    }

    @Test
    void modifySavesChangedRow() throws Exception {
        long id = createVideo("cam1", "2026-01-01 10:00:00", "2026-01-01 10:01:05");

        postJson(URL + "modifyMonitorVideoLog", "{'monitorVideoLogId':" + id + ",'resourceId':'cam2','videoUrl':'aivideo_new.mp4'}")
                .andExpect(jsonPath("$.data.videoUrl").value("aivideo_new.mp4"));
        assertThat(jdbc.queryForMap("SELECT RESOURCE_TOOL_ID, VIDEO_URL FROM se_monitor_video_log WHERE MONITOR_VIDEO_LOG_ID = ?", id))
                .containsValues("cam2", "aivideo_new.mp4");

        // Leaving out videoUrl makes modify fail even though the id is valid.
        postJson(URL + "modifyMonitorVideoLog", "{'monitorVideoLogId':" + id + ",'resourceId':'cam2'}")
                .andExpect(jsonPath("$.message").value("修改失败"));
    }

    @Test
    void deleteRemovesListedRows() throws Exception {
        long[] ids = createSegments();

        postJson(URL + "deleteMonitorVideoLog", "{'monitorVideoLogIds':'" + ids[0] + "," + ids[2] + "'}")
                .andExpect(jsonPath("$.success").value(true));
        // Filtering on cam1 keeps the cam2 decoy out of the check, so only ids[1] is expected to
        // remain.
        assertThat(jdbc.queryForList("SELECT MONITOR_VIDEO_LOG_ID FROM se_monitor_video_log WHERE RESOURCE_TOOL_ID = 'cam1'", Long.class))
                .containsExactly(ids[1]);

        // An empty id list gives an error response, not a no-op success.
        postJson(URL + "deleteMonitorVideoLog", "{'monitorVideoLogIds':''}").andExpect(jsonPath("$.message").value("删除失败"));
    }

    @Test
    void pagedListOfTerminalsWithVideos() throws Exception {
        createSegments();
        // nvr1 is recorded as cam1's upper terminal, and cam1 gets two characteristic rows.
        jdbc.update("INSERT INTO res_terminal_rela VALUES ('nvr1','cam1')");
        jdbc.update("INSERT INTO res_terminal_cha VALUES ('cam1','brand','海康'),('cam1','model','DS-2CD')");

        // With no filter, the total counts terminals that have videos: cam1 and cam2.
        postJson(URL + "findMonitorVideoList", "{'pageNumber':1,'pageSize':10,'businessParams':{}}")
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.data.length()").value(2));
        // '一号' matches cam1's name. upResourceId comes from res_terminal_rela, and
        // terminalProperties is keyed by the second column of res_terminal_cha.
        postJson(URL + "findMonitorVideoList", "{'pageNumber':1,'pageSize':10,'businessParams':{'resourceIdOrName':'一号'}}")
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.data[0].resourceId").value("cam1"))
                .andExpect(jsonPath("$.data[0].resourceName").value("一号摄像头"))
                .andExpect(jsonPath("$.data[0].productId").value("spec1"))
                .andExpect(jsonPath("$.data[0].productName").value("球机"))
                .andExpect(jsonPath("$.data[0].upResourceId").value("nvr1"))
                .andExpect(jsonPath("$.data[0].terminalProperties.brand").value("海康"))
                .andExpect(jsonPath("$.data[0].terminalProperties.model").value("DS-2CD"));
    }
}
