/*
 * Serves monitoring video and image log records. Reads, writes and deletes go through
 * MonitorSceneQuery, and each write wraps its entity in a CommonRequest. Time-range lookups turn
 * the matching video segments into an HLS playlist, upload it to MinIO and return its access URL.
 * UploadFileService resolves each segment URL and the playlist URL from the bucket prefix in the
 * file name. A native SQL query lists the devices that have video logs, with optional paging and a
 * count query, and adds each device's terminal properties from TerminalService. Incoming JSON
 * messages become image or video log records depending on the file extension.
 */
package com.ai.bss.monitor.videolog.service.impl;

import cn.hutool.core.lang.UUID;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.exception.BaseException;
import com.ai.bss.components.common.util.ComponentReflectionUtils;
import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.monitor.videolog.constant.VideoConstants;
import com.ai.bss.monitor.videolog.dto.MonitorVideoLogDto;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.model.MonitorVideoLog;
import com.ai.bss.monitor.videolog.service.MonitorSceneQuery;
import com.ai.bss.monitor.videolog.service.MonitorVideoLogManageService;
import com.ai.bss.monitor.videolog.service.UploadFileService;
import com.ai.bss.monitor.videolog.utils.SecurityProtectionMinioConfig;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 视频或图片的信息表(se_monitor_video_log)
 */
@Service
public class MonitorVideoLogManageServiceImpl implements MonitorVideoLogManageService {

    private static final Logger log = LoggerFactory.getLogger(MonitorVideoLogManageServiceImpl.class);


    /**
     * Separator between bucket name and object name in MinIO file names. The playlist name is
     * built with it so that UploadFileService can split the bucket back off at its last
     * occurrence.
     */
    public String SPLIT_CHAR = "_";

    @Autowired
    private MonitorSceneQuery monitorSceneQuery;

    @Autowired
    private MinioService minioService; //minio
    @Autowired
    private UploadFileService uploadFileService;
    @Autowired
    private SecurityProtectionMinioConfig minioConfig;

    @Autowired
    TerminalService terminalService;

    /**
     * Configured video extensions. When the property is absent the value is the literal text
     * Empty. handleMessage matches extensions against it by substring search.
     */
    @Value("${minio.video.type:Empty}")
    private String videoFileType;

    /**
     * Picture extensions, with the same default and the same substring matching as the video list.
     */
    @Value("${minio.picture.type:Empty}")
    private String pictureFileType;

    /**
     * Used directly for the native SQL listing and its count query.
     */
    @Autowired
    EntityManager entityManager;

    /**
     * 根据时间，查看监控视频日志信息
     *
     * @param monitorVideoLog
     */
    @Override
    @Deprecated
    public List<MonitorVideoLogDto> queryMonitorVideoLogByTime(MonitorVideoLog monitorVideoLog) throws Exception {
        // Returns one DTO per matching record. When nothing matches it returns an empty list, not
        // null.
        List<MonitorVideoLog> monitorVideoLogList = monitorSceneQuery.queryMonitorVideoLogByTime(monitorVideoLog);

        List<MonitorVideoLogDto> list = new ArrayList<MonitorVideoLogDto>();

        if (monitorVideoLogList == null || CollectionUtils.isEmpty(monitorVideoLogList)) {
            return list;
        }
        for (MonitorVideoLog monitorVideoLogItem : monitorVideoLogList) {
            MonitorVideoLogDto monitorVideoLogDto = getMonitorVideoLogDto(monitorVideoLogItem);
            list.add(monitorVideoLogDto);
        }
        return list;
    }

    /**
     * 根据时间，查看监控视频日志信息
     *
     * @param monitorVideoLog
     */
    @Override
    public Map queryMonitorVideoLogByTimeForM3u8(MonitorVideoLog monitorVideoLog) throws Exception {
        // The record passed in only serves as a condition; MonitorSceneQuery decides which rows
        // match its resource and times.
        List<MonitorVideoLog> monitorVideoLogList = monitorSceneQuery.queryMonitorVideoLogByTime(monitorVideoLog);
        List<MonitorVideoLogDto> list = new ArrayList<MonitorVideoLogDto>();
        if (monitorVideoLogList == null || CollectionUtils.isEmpty(monitorVideoLogList)) {
            // No matching rows gives null rather than an empty map, so callers must check for it.
            return null;
        }
        // Playlist header: HLS version 3, a target duration of 65 seconds, and the first segment
        // numbered 0. Every segment below is also declared as 65 seconds long.
        StringBuffer m3u8Str = new StringBuffer();
        m3u8Str.append("#EXTM3U").append("\n");
        m3u8Str.append("#EXT-X-VERSION:3").append("\n");
        m3u8Str.append("#EXT-X-TARGETDURATION:65").append("\n");
        m3u8Str.append("#EXT-X-MEDIA-SEQUENCE:0").append("\n");

        String bucketName = minioConfig.getBucketAiVideo();
        String fileType = ".m3u8";
        // Starts with the video bucket and the split character so getFileUrl can recover the
        // bucket. For example, bucket B gives B_ followed by the 32 hex characters of a UUID with
        // its dashes removed, then .m3u8.
        String m3u8FileName = bucketName + SPLIT_CHAR + UUID.fastUUID().toString().replace("-", "") + fileType;

        String videoUrl = "";
        String resourceId = "";
        String minioFileName = "";

        for (MonitorVideoLog monitorVideoLogItem : monitorVideoLogList) {
            MonitorVideoLogDto monitorVideoLogDto = getMonitorVideoLogDto(monitorVideoLogItem);
            list.add(monitorVideoLogDto);

            // Assigned before the blank check, so the returned resourceId belongs to the last row
            // even when that row has no video.
            resourceId = monitorVideoLogItem.getResourceId();
            videoUrl = monitorVideoLogItem.getVideoUrl();
            //视频尚未上传的片段不入播放列表
            if (StringUtils.isBlank(videoUrl)) {
                continue;
            }

            // Keeps only the text after the last slash, so a stored path or URL is reduced to the
            // MinIO object name. That name's prefix before the last underscore names its bucket.
            minioFileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());

            // UploadFileService derives the bucket from the name. When MinIO cannot produce a URL
            // it returns an empty string instead of throwing.
            videoUrl = uploadFileService.getFileUrl(minioFileName);

            m3u8Str.append("#EXTINF:65,").append("\n");
            m3u8Str.append(videoUrl).append("\n");

        }

        // The end tag marks the playlist as complete, so players treat it as a finished recording
        // rather than a live stream.
        m3u8Str.append("#EXT-X-ENDLIST").append("\n");

        InputStream is = new ByteArrayInputStream(m3u8Str.toString().getBytes());

        // A playlist object with a fresh name is stored in the video bucket on every call.
        minioService.putObject(bucketName, m3u8FileName, is, fileType);

        String m3u8IndexFileUrl = uploadFileService.getFileUrl(m3u8FileName);

        // The result has two keys, resourceId and videoUrl. videoUrl points at the playlist, not
        // at any single segment.
        Map monitorVideoLogMap = new HashMap();
        monitorVideoLogMap.put("resourceId", resourceId);
        monitorVideoLogMap.put("videoUrl", m3u8IndexFileUrl);

        return monitorVideoLogMap;
    }

    /**
     * 根据id,查看监控视频日志信息
     *
     * @param monitorVideoLogId
     */
    @Override
    public Map queryMonitorVideoLogById(Long monitorVideoLogId) throws Exception {
        // The loaded record's own resource and begin/end times become the query condition. The
        // playlist therefore covers every segment matching them, not just this one record.
        MonitorVideoLog monitorVideoLog = monitorSceneQuery.loadMonitorVideoLog(monitorVideoLogId);
        if (monitorVideoLog == null) {
            throw new BaseException("监控视频不存在");
        }
        return queryMonitorVideoLogByTimeForM3u8(monitorVideoLog);
    }

    @Override
    public Map getMonitorVideoLogByPictureTime(String imageTime, String resourceToolId) throws Exception {

        // Begin and end are both set to the picture time, so the lookup asks for segments at that
        // single instant. imageTime is parsed by DateUtils.convertDate in its default format.
        MonitorVideoLog monitorVideoLogCondition = new MonitorVideoLog();
        monitorVideoLogCondition.setResourceId(resourceToolId);
        monitorVideoLogCondition.setBeginTime(DateUtils.convertDate(imageTime));
        monitorVideoLogCondition.setEndTime(DateUtils.convertDate(imageTime));

        return queryMonitorVideoLogByTimeForM3u8(monitorVideoLogCondition);
    }

    /**
     * 封装展示数据
     *
     * @param monitorVideoLog
     * @return
     * @throws Exception
     */
    private MonitorVideoLogDto getMonitorVideoLogDto(MonitorVideoLog monitorVideoLog) throws Exception {
        // Copies the entity's fields first, then derives the display fields from the video URL.
        MonitorVideoLogDto monitorVideoLogDto = new MonitorVideoLogDto();

        //复制属性
        ComponentReflectionUtils.copyAttributeFromParent(monitorVideoLog, monitorVideoLogDto);

        // The timestamp is parsed only when two things hold. The last video-prefix occurrence must
        // lie after the last underscore, and 14 characters must fit between the prefix end and the
        // last dot. For example, with the prefix ending at index 20, the last dot must be at index
        // 34 or later. Otherwise, including a blank URL, the file type is empty and the raw URL
        // becomes the name.
        String videoUrl = monitorVideoLog.getVideoUrl();

        //文件名须为 <桶>_<名>-video<yyyyMMddHHmmss>.<后缀>, 否则不解析时间
        if (StringUtils.isBlank(videoUrl) || videoUrl.lastIndexOf(VideoConstants.AI_MONITOR_FILE_PREFIX_VIDEO) <= videoUrl.lastIndexOf(SPLIT_CHAR)
                || videoUrl.lastIndexOf(VideoConstants.AI_MONITOR_FILE_PREFIX_VIDEO) + VideoConstants.AI_MONITOR_FILE_PREFIX_VIDEO.length() + 14 > videoUrl.lastIndexOf(".")) {
            //设置地址
            monitorVideoLogDto.setFileType("");
            monitorVideoLogDto.setFileName(videoUrl);
        } else {
            //获取文件类型
            String fileType = videoUrl.substring(videoUrl.lastIndexOf(".") + 1);
            // Cuts after the last underscore. The prefix index is recomputed on this shorter
            // string, and the check above guarantees the 14 characters exist.
            String newFileName = videoUrl.substring(videoUrl.lastIndexOf(SPLIT_CHAR) + 1);

            int videoPrefixIndex = newFileName.lastIndexOf(VideoConstants.AI_MONITOR_FILE_PREFIX_VIDEO) + VideoConstants.AI_MONITOR_FILE_PREFIX_VIDEO.length();
            String fileNameData = newFileName.substring(videoPrefixIndex, videoPrefixIndex + 14);

            // The 14 characters are read as yyyyMMddHHmmss. The display name keeps only month,
            // day, hour and minute.
            Date fileDateTime = DateUtils.convertDate(fileNameData, "yyyyMMddHHmmss");
            String newFileNameData = DateUtils.formatDate(fileDateTime, "MM月dd日 HH:mm");

            // Full timestamp in DateUtils' default format. Begin and end strings are filled only
            // on this branch.
            String fileDateTimeStr = DateUtils.formatDate(fileDateTime);

            monitorVideoLogDto.setFileType(fileType);
            monitorVideoLogDto.setFileName(newFileNameData);

            monitorVideoLogDto.setBeginTimeStr(DateUtils.formatDate(monitorVideoLog.getBeginTime()));
            monitorVideoLogDto.setEndTimeStr(DateUtils.formatDate(monitorVideoLog.getEndTime()));

            monitorVideoLogDto.setFileDateTimeStr(fileDateTimeStr);
        }
        return monitorVideoLogDto;
    }

    /**
     * 创建监控视频日志信息
     *
     * @param monitorVideoLog
     */
    @Override
    public MonitorVideoLog createMonitorVideoLog(MonitorVideoLog monitorVideoLog) throws Exception {


        // The record is wrapped in a CommonRequest for MonitorSceneQuery, and its result is
        // returned unchanged.
        CommonRequest<MonitorVideoLog> request = new CommonRequest<>(monitorVideoLog);
        return monitorSceneQuery.createMonitorVideoLog(request);
    }

    /**
     * 创建监控图片日志信息
     *
     * @param monitorImageLog
     */
    @Override
    public MonitorImageLog createMonitorImageLog(MonitorImageLog monitorImageLog) throws Exception {


        CommonRequest<MonitorImageLog> request = new CommonRequest<>(monitorImageLog);
        return monitorSceneQuery.createMonitorImageLog(request);
    }

    /**
     * 更新视频地址
     *
     * @param monitorVideoLog
     */
    @Override
    public MonitorVideoLog modifyMonitorVideoLog(MonitorVideoLog monitorVideoLog) throws Exception {


        CommonRequest<MonitorVideoLog> request = new CommonRequest<>(monitorVideoLog);
        return monitorSceneQuery.modifyMonitorVideoLog(request);
    }

    /**
     * 删除监控视频日志
     *
     * @param monitorVideoLogIdList
     */
    @Override
    public void deleteMonitorVideoLog(List<Long> monitorVideoLogIdList) throws Exception {


        // All ids go in one request. What happens with an empty or unknown id list is left to
        // MonitorSceneQuery.
        CommonRequest<List<Long>> request = new CommonRequest<>(monitorVideoLogIdList);
        monitorSceneQuery.deleteMonitorVideoLog(request);
    }


    @Override
    public List<MonitorVideoLogDto> findMonitorVideoList(MonitorVideoLogDto monitorVideoLogDto, PageInfo pageInfo) throws Exception {

        // Screens the DTO's values before any SQL is built. The values are also bound as named
        // parameters rather than concatenated into the text.
        CheckSqlInjection.checkObject(monitorVideoLogDto);

        // Aliases must match the addScalar names and the MonitorVideoLogDto properties for
        // aliasToBean to fill each row. distinct collapses the many log rows of one device into
        // one row per device, parent and product combination.
        StringBuilder sqlValue = new StringBuilder("SELECT distinct l.RESOURCE_TOOL_ID resourceId ,rt.resource_name resourceName,cs.SPEC_NAME productName ,cs.SPEC_ID productId ,rtr.RESOURCE_ID upResourceId ");
        // where 1=1 lets every optional filter below start with and.
        StringBuilder sqlFrom = new StringBuilder("from res_terminal rt inner join aiot.se_monitor_video_log l on l.RESOURCE_TOOL_ID = rt.RESOURCE_ID " +
                "left join  res_resource_spec rrs on  rt.spec_id = rrs.spec_id " +
                "left join cb_spec cs on rrs.SPEC_ID = cs.SPEC_ID " +
                "left join res_terminal_rela rtr on rtr.REL_RESOURCE_ID = rt.RESOURCE_ID  where 1=1 ");

        StringBuilder sqlParam = new StringBuilder("");
        // 查询条件的绑定参数
        Map<String, Object> sqlParamValues = new HashMap<String, Object>();

        if (monitorVideoLogDto != null) {
            if (!org.springframework.util.StringUtils.isEmpty(monitorVideoLogDto.getResourceIdOrName())) {
                // One input matches either the exact resource id or any part of the resource name.
                sqlParam.append(" and  ( l.RESOURCE_TOOL_ID = :resourceIdOrName or rt.resource_name like :resourceNameLike) ");
                sqlParamValues.put("resourceIdOrName", monitorVideoLogDto.getResourceIdOrName());
                sqlParamValues.put("resourceNameLike", "%" + monitorVideoLogDto.getResourceIdOrName() + "%");
            }
            if (!org.springframework.util.StringUtils.isEmpty(monitorVideoLogDto.getResourceId())) {
                sqlParam.append(" and  l.RESOURCE_TOOL_ID = :resourceId");
                sqlParamValues.put("resourceId", monitorVideoLogDto.getResourceId());
            }

            if (!org.springframework.util.StringUtils.isEmpty(monitorVideoLogDto.getProductId())) {
                sqlParam.append(" and  rt.SPEC_ID = :productId");
                sqlParamValues.put("productId", monitorVideoLogDto.getProductId());
            }
        }

        // countTotalNumber reuses this exact text, so the listing and its count apply the same
        // filters.
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();

        log.debug("findMonitorVideoList sqlStr={}", sqlStr);

        Query query = entityManager.createNativeQuery(sqlStr);
        for (Map.Entry<String, Object> entry : sqlParamValues.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }

        // Unwrapping to Hibernate's SQLQuery allows typed scalars and the bean transformer on a
        // JPA native query.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);

        sqlQuery.addScalar("resourceId", StandardBasicTypes.STRING)
                .addScalar("productId", StandardBasicTypes.STRING)
                .addScalar("resourceName", StandardBasicTypes.STRING)
                .addScalar("productName", StandardBasicTypes.STRING)
                .addScalar("upResourceId", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(MonitorVideoLogDto.class));

        // Page numbers start at zero. Size 10 and number 2 skip 20 rows and return rows 21 to 30.
        // The total is counted only when paging is requested.
        if (pageInfo != null) {
            //将查询参数设置到我们构造的查询中
            query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
            query.setMaxResults(pageInfo.getPageSize());

            pageInfo.setTotalNumber(countTotalNumber(sqlStr, sqlParamValues));
        }
        List<MonitorVideoLogDto> list = query.getResultList();
        if (list == null || list.size() == 0) {
            // No rows gives null, not an empty list, whether or not paging was used.
            return null;
        } else {
            //设置终端的扩展属性
            TerminalDto terminalDto = null;
            List<TerminalCha> terminalChaList = null;
            Map terminalProperties = null;
            for (MonitorVideoLogDto monitorVideoLogDtoItem : list) {
                // One terminal lookup per row, so a page of n rows costs n extra calls.
                terminalDto = terminalService.findTerminalDtoByResoureId(monitorVideoLogDtoItem.getResourceId());
                terminalChaList = terminalDto.getTerminalChaList() == null ? new ArrayList<TerminalCha>() : terminalDto.getTerminalChaList();

                terminalProperties = new HashMap();
                for (TerminalCha terminalCha : terminalChaList) {
                    // Properties are keyed by characteristic spec code. A repeated code keeps the
                    // last value.
                    terminalProperties.put(terminalCha.getChaSpecCode(), terminalCha.getValue());
                }
                monitorVideoLogDtoItem.setTerminalProperties(terminalProperties);
            }
        }
        return list;
    }

    private Long countTotalNumber(String sqlStr, Map<String, Object> sqlParamValues) {
        // Wrapping the full query as a subquery counts rows after distinct, which matches the rows
        // the listing pages through.
        Query query = entityManager.createNativeQuery("select count(1) num from (" + sqlStr + ") t1");
        for (Map.Entry<String, Object> entry : sqlParamValues.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("num", StandardBasicTypes.LONG);
        // Declaring the scalar as LONG is what lets this cast hold.
        return (Long) query.getSingleResult();
    }

    @Override
    public void handleMessage(String content) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            log.debug(jsonObject.toJSONString());
            // eventTime is epoch milliseconds. It is formatted and re-parsed with DateUtils to
            // become the image time.
            Long eventTime = jsonObject.getLong("eventTime");
            JSONObject detailInfoJson = jsonObject.getJSONObject("detailInfo");
            String fileName = detailInfoJson.getString("fileName");
            // The extension is the text after the last dot. A name without a dot yields the whole
            // name.
            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            log.debug("pictureFileType:" + pictureFileType + "  fileType===" + fileType);
            log.debug("videoFileType:" + videoFileType + "  fileType===" + fileType);
            // Substring test on the configured list: extension jpg matches a list such as jpg,png,
            // and an empty extension matches any list. The two branches are independent, so an
            // extension found in both lists produces both an image and a video record.
            if (pictureFileType.indexOf(fileType) != -1) {

                MonitorImageLog monitorImageLog = new MonitorImageLog();
                monitorImageLog.setImageTime(DateUtils.strToDateLong(DateUtils.formatDate(eventTime.longValue())));
                monitorImageLog.setBeginTime(DateUtils.convertDate(detailInfoJson.getString("beginTimeStr")));
                monitorImageLog.setEndTime(DateUtils.convertDate(detailInfoJson.getString("endTimeStr")));
                monitorImageLog.setResourceId(detailInfoJson.getString("resourceId"));
                monitorImageLog.setImageUrl(detailInfoJson.getString("videoFileUrl"));
                monitorImageLog.setFileName(detailInfoJson.getString("fileName"));
                // A missing fileSize is stored as 0. A non-numeric value throws and ends in the
                // catch below.
                monitorImageLog.setFileSize(Long.parseLong(detailInfoJson.getString("fileSize") == null ? "0" : detailInfoJson.getString("fileSize")));

                this.createMonitorImageLog(monitorImageLog);
            }
            if (videoFileType.indexOf(fileType) != -1) {
                MonitorVideoLog monitorVideoLog = new MonitorVideoLog();
                monitorVideoLog.setBeginTime(DateUtils.convertDate(detailInfoJson.getString("beginTimeStr")));
                monitorVideoLog.setEndTime(DateUtils.convertDate(detailInfoJson.getString("endTimeStr")));
                monitorVideoLog.setResourceId(detailInfoJson.getString("resourceId"));
                monitorVideoLog.setVideoUrl(detailInfoJson.getString("videoFileUrl"));
                monitorVideoLog.setFileName(detailInfoJson.getString("fileName"));
                this.createMonitorVideoLog(monitorVideoLog);
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON or a missing detailInfo, is logged by message
            // only and not rethrown, so the message is dropped.
            log.error("保存视频图片日志失败" + e.getMessage());
        }

    }


}
