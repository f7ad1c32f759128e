/*
 * Calls the monitor log services directly instead of through HTTP: upload and image messages are
 * turned into rows, image logs in a time range become DTOs, logs covering one moment are looked
 * up, and file URLs are resolved and removed through the file-backed object store. Each test
 * starts from the tables reset by MonitorLogTestSupport. Stored results are checked with raw SQL
 * on se_monitor_image_log and se_monitor_video_log.
 */
package com.ai.bss.monitor.videolog;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.monitor.videolog.dto.MonitorImageLogDto;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.model.MonitorVideoLog;
import com.ai.bss.monitor.videolog.service.MonitorImageLogManageService;
import com.ai.bss.monitor.videolog.service.MonitorSceneQuery;
import com.ai.bss.monitor.videolog.service.MonitorVideoLogManageService;
import com.ai.bss.monitor.videolog.service.UploadFileService;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MonitorLogServiceCallsTest extends MonitorLogTestSupport {
    /** 2026-01-01 10:00:30 (GMT+8) */
    private static final long EVENT_TIME = 1767232830000L;

    @Autowired
    private MonitorVideoLogManageService monitorVideoLogManageService;
    @Autowired
    private MonitorImageLogManageService monitorImageLogManageService;
    @Autowired
    private MonitorSceneQuery monitorSceneQuery;
    @Autowired
    private UploadFileService uploadFileService;
    @Autowired
    private MinioService minioService;

    private String uploadMessage(String fileName) {
        // fileSize is sent as the string '2048', yet the rows are expected to hold the number
        // 2048L, so the handler converts it. Only the file name changes between calls, and it
        // alone decides which table receives the row.
        return json("{'eventTime':" + EVENT_TIME + ",'detailInfo':{'fileName':'" + fileName + "','resourceId':'cam1',"
                + "'videoFileUrl':'http://minio/" + fileName + "','beginTimeStr':'2026-01-01 10:00:00',"
                + "'endTimeStr':'2026-01-01 10:01:05','fileSize':'2048'}}");
    }

    private Map<String, Object> row(String table) {
        // queryForMap requires exactly one result row and throws otherwise, so callers use this
        // only while the table holds a single row.
        return jdbc.queryForMap("SELECT * FROM " + table);
    }

    @Test
    void uploadMessageRecordsImageOrVideoByExtension() {
        // An aiimage_ name with a .jpg extension is recorded in se_monitor_image_log, not in the
        // video table.
        monitorVideoLogManageService.handleMessage(uploadMessage("aiimage_cam1-img20260101100030.jpg"));
        assertThat(row("se_monitor_image_log")).containsEntry("RESOURCE_TOOL_ID", "cam1")
                .containsEntry("IMAGE_URL", "http://minio/aiimage_cam1-img20260101100030.jpg")
                .containsEntry("FILE_SIZE", 2048L);
        // A prefix check avoids depending on how the driver's timestamp object prints fractional
        // seconds.
        assertThat(row("se_monitor_image_log").get("IMAGE_TIME").toString()).startsWith("2026-01-01 10:00:30");

        monitorVideoLogManageService.handleMessage(uploadMessage("aivideo_cam1-video20260101100000.mp4"));
        assertThat(row("se_monitor_video_log")).containsEntry("FILE_NAME", "aivideo_cam1-video20260101100000.mp4")
                .containsEntry("VIDEO_URL", "http://minio/aivideo_cam1-video20260101100000.mp4");
        assertThat(row("se_monitor_video_log").get("END_TIME").toString()).startsWith("2026-01-01 10:01:05");

        // Both calls must return without throwing and add no row: one is truncated JSON and the
        // other has a .txt extension. The count of 2 is the one image row plus the one video row
        // written above.
        monitorVideoLogManageService.handleMessage("{\"eventTime\":");
        monitorVideoLogManageService.handleMessage(uploadMessage("aivideo_notes.txt"));
        assertThat(jdbc.queryForObject("SELECT (SELECT COUNT(*) FROM se_monitor_image_log) + "
                + "(SELECT COUNT(*) FROM se_monitor_video_log)", Long.class)).isEqualTo(2L);
    }

    @Test
    void imageMessageRecordsImageLog() {
        // The URL key is 'ImageFileUrl' with a capital I, and fileSize is the text '512'. The row
        // assertions show it stored as the number 512.
        monitorImageLogManageService.handleMessage(json("{'eventTime':" + EVENT_TIME + ",'detailInfo':{'imageTimeStr':"
                + "'2026-01-01 10:00:30','resourceId':'cam2','ImageFileUrl':'aiimage_a.png','fileSize':'512'}}"));

        assertThat(row("se_monitor_image_log")).containsEntry("RESOURCE_TOOL_ID", "cam2")
                .containsEntry("IMAGE_URL", "aiimage_a.png").containsEntry("FILE_SIZE", 512L);
        assertThat(row("se_monitor_image_log").get("IMAGE_TIME").toString()).startsWith("2026-01-01 10:00:30");
    }

    @Test
    void imageLogsByTimeAsDtosWithFileNameDate() throws Exception {
        // Two rows for the same window: the first name carries a 14-digit time after "-img", the
        // second has no "-img" at all.
        jdbc.update("INSERT INTO se_monitor_image_log (RESOURCE_TOOL_ID, IMAGE_URL, FILE_SIZE, IMAGE_TIME) VALUES "
                + "('cam1','aiimage_cam1-img20261210100500.jpg',2048,'2026-12-10 10:05:00'),('cam1','aiimage_cam1-snapshot-0001.jpg',1024,'2026-12-10 10:06:00')");
        MonitorImageLog query = new MonitorImageLog();
        query.setResourceId("cam1");
        query.setBeginTime(DateUtils.convertDate("2026-12-10 10:00:00"));
        query.setEndTime(DateUtils.convertDate("2026-12-10 10:10:00"));

        // Trace for the first row: "img20261210100500" gives 2026-12-10 10:05:00, shown as
        // fileName "12月10日 10:05" and also as fileDateTimeStr, and fileType is the extension
        // "jpg". For the second row fileType is "", fileName is the whole URL, and imageTimeStr
        // stays null even though its IMAGE_TIME column holds 10:06:00.
        List<MonitorImageLogDto> dtos = monitorImageLogManageService.queryMonitorImageLogByTime(query);
        assertThat(dtos).extracting(MonitorImageLogDto::getFileType, MonitorImageLogDto::getFileName, MonitorImageLogDto::getImageTimeStr,
                MonitorImageLogDto::getFileDateTimeStr, MonitorImageLogDto::getResourceId, MonitorImageLogDto::getImageUrl, MonitorImageLogDto::getFileSize)
                .containsExactly(tuple("jpg", "12月10日 10:05", "2026-12-10 10:05:00", "2026-12-10 10:05:00", "cam1",
                        "aiimage_cam1-img20261210100500.jpg", 2048L),
                        // 无 "-img" 的文件名不解析时间
                        tuple("", "aiimage_cam1-snapshot-0001.jpg", null, null, "cam1", "aiimage_cam1-snapshot-0001.jpg", 1024L));
    }

    @Test
    void logsCoveringAMoment() {
        // The two cam1 segments meet at 10:01:05. The cam2 row has the same times as the first
        // one, so only the resource filter can exclude it.
        jdbc.update("INSERT INTO se_monitor_video_log (RESOURCE_TOOL_ID, VIDEO_URL, BEGIN_TIME, END_TIME) VALUES "
                + "('cam1','v1.mp4','2026-01-01 10:00:00','2026-01-01 10:01:05'),('cam1','v2.mp4','2026-01-01 10:01:05','2026-01-01 10:02:10'),"
                + "('cam2','v3.mp4','2026-01-01 10:00:00','2026-01-01 10:01:05')");
        jdbc.update("INSERT INTO se_monitor_image_log (RESOURCE_TOOL_ID, IMAGE_URL, BEGIN_TIME, END_TIME) VALUES "
                + "('cam1','i1.jpg','2026-01-01 10:00:00','2026-01-01 10:01:05'),('cam1','i2.jpg','2026-01-01 10:01:05','2026-01-01 10:02:10')");
        // The keys are resourceToolId and imageTime (as a string), not resourceId. At 10:00:30
        // only cam1's 10:00:00–10:01:05 rows cover the moment.
        Map<String, Object> params = new HashMap<>();
        params.put("resourceToolId", "cam1");
        params.put("imageTime", "2026-01-01 10:00:30");

        List<MonitorVideoLog> videos = monitorSceneQuery.selectMonitorVideoLog(params);
        assertThat(videos).extracting(MonitorVideoLog::getResourceId, MonitorVideoLog::getVideoUrl).containsExactly(tuple("cam1", "v1.mp4"));
        // Besides id and URL, the begin time is also mapped back into the entity.
        assertThat(videos.get(0).getBeginTime()).isNotNull();
        // These image rows set only BEGIN_TIME and END_TIME, so the image lookup matches on that
        // span, not on IMAGE_TIME.
        assertThat(monitorSceneQuery.selectMonitorImageLog(params))
                .extracting(MonitorImageLog::getResourceId, MonitorImageLog::getImageUrl).containsExactly(tuple("cam1", "i1.jpg"));
    }

    @Test
    void fileUrlsAndRemovalByBucketInName() throws Exception {
        String name = "aivideo_cam1-video20260101100000.mp4";
        // The bucket "aivideo" is the part of the name before the underscore. getFileUrl(name)
        // must reach the same object as the overload that is given the bucket explicitly.
        minioService.putObject("aivideo", name, new ByteArrayInputStream("segment".getBytes()), "video/mp4");

        String url = uploadFileService.getFileUrl(name);
        // Reading the URL back proves that it points at the stored bytes, not just at a
        // well-formed path.
        try (var in = new URL(url).openStream()) {
            assertThat(new String(in.readAllBytes())).isEqualTo("segment");
        }
        assertThat(uploadFileService.getFileUrl(name, "aivideo")).isEqualTo(url);
        assertThat(uploadFileService.getFileUrlForList(List.of(name))).containsExactly(url);
        assertThat(uploadFileService.getFileUrlForList(List.of(name), "aivideo")).containsExactly(url);
        // Mutable copies are needed because getFileUrlForListMap writes the URL into each map.
        // With a null key it uses "minioFileUrl", as the next assertion shows.
        List<Map<String, Object>> files = new ArrayList<>(List.of(new HashMap<>(Map.of("file", name))));
        assertThat(uploadFileService.getFileUrlForListMap(files, "file", "url").get(0)).containsEntry("url", url);
        assertThat(uploadFileService.getFileUrlForListMap(files, "file", null, "aivideo").get(0)).containsEntry("minioFileUrl", url);

        // An empty name gives an empty string, while a name with no underscore (so no bucket)
        // throws NameNotFoundException.
        assertThat(uploadFileService.getFileUrl("")).isEmpty();
        assertThatThrownBy(() -> uploadFileService.getFileUrl("nobucket.mp4")).isInstanceOf(NameNotFoundException.class);

        // The first call deletes the file and returns true. The second call finds nothing left and
        // returns false.
        assertThat(uploadFileService.removeFile(name)).isTrue();
        assertThat(uploadFileService.removeFile(name, "aivideo")).isFalse();
    }
}
