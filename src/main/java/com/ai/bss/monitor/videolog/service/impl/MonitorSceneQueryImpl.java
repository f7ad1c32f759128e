/*
 * Handles monitor video and image log records: lookups, creation, update and deletion go through
 * Spring Data repositories, and filtered searches go through DAO queries that return column maps.
 * Video time queries first ask the repository for boundary begin times and fall back to the
 * request's own bounds or the current time before running the range query. Map results are turned
 * into entities by a JSON round trip. Update methods check the id and then reuse the create path.
 * Stored images are streamed from MinIO into the HTTP response.
 */
package com.ai.bss.monitor.videolog.service.impl;

import cn.hutool.core.io.IoUtil;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.exception.BaseException;
import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.model.MonitorVideoLog;
import com.ai.bss.monitor.videolog.repository.MonitorImageLogDao;
import com.ai.bss.monitor.videolog.repository.MonitorImageLogRepository;
import com.ai.bss.monitor.videolog.repository.MonitorVideoLogDao;
import com.ai.bss.monitor.videolog.repository.MonitorVideoLogRepository;
import com.ai.bss.monitor.videolog.service.MonitorSceneQuery;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorSceneQueryImpl implements MonitorSceneQuery {

    private static final Logger log = LoggerFactory.getLogger(MonitorSceneQueryImpl.class);
    @Autowired
    MonitorVideoLogRepository monitorVideoLogRepository;
    @Autowired
    private MonitorVideoLogDao monitorVideoLogDao;
    @Autowired
    MonitorImageLogRepository monitorImageLogRepository;
    @Autowired
    private MonitorImageLogDao monitorImageLogDao;
    @Autowired
    private MinioService minioService;

    @Override
    public List<MonitorVideoLog> queryMonitorVideoLogByTime(MonitorVideoLog monitorVideoLog) {
        // Resource id, begin time and end time are all required here, unlike the image query,
        // which checks only the resource id.
        if (monitorVideoLog.getResourceId() == null || monitorVideoLog.getBeginTime() == null || monitorVideoLog.getEndTime() == null) {
            throw new BaseException("参数不能为空！");
        }
        // Each boundary comes from a repository lookup keyed by the resource and one requested
        // bound. Either lookup may find nothing, and the fallbacks below handle that.
        Date firstBeginTime = monitorVideoLogRepository.selectFirstBeginTime(monitorVideoLog.getResourceId(), monitorVideoLog.getBeginTime());
        Date lastBeginTime = monitorVideoLogRepository.selectLastBeginTime(monitorVideoLog.getResourceId(), monitorVideoLog.getEndTime());
        // With no first begin time found, the window starts at the requested begin time.
        if (firstBeginTime == null) {
            firstBeginTime = monitorVideoLog.getBeginTime();
        }
        // With no last begin time found, the window runs up to the moment of the call.
        if (lastBeginTime == null) {
            lastBeginTime = new Date();
        }
        // The derived query matches begin times between both bounds, inclusive as in SQL BETWEEN,
        // and returns them in ascending order.
        return monitorVideoLogRepository.findByResourceIdAndBeginTimeBetweenOrderByBeginTime(monitorVideoLog.getResourceId(), firstBeginTime, lastBeginTime);
    }

    @Override
    public MonitorVideoLog loadMonitorVideoLog(Long monitorVideoLogId) {
        // Returns null for an unknown id instead of throwing, so callers must check the result.
        return monitorVideoLogRepository.findById(monitorVideoLogId).orElse(null);
    }

    @Override
    public List<MonitorVideoLog> selectMonitorVideoLog(Map<String, Object> conditionMap) {
        List<Map<String, Object>> result = monitorVideoLogDao.selectMonitorVideoLog(conditionMap);
        List<MonitorVideoLog> res = new ArrayList<>();
        // A null or empty DAO result yields an empty list, never null.
        if (result == null || result.size() == 0) {
            return res;
        }
        // Serialising the column maps and parsing them back fills MonitorVideoLog properties whose
        // names match the map keys.
        String json = JSON.toJSONString(result);
        res = JSONObject.parseArray(json, MonitorVideoLog.class);
        return res;
    }

    @Override
    public MonitorVideoLog createMonitorVideoLog(CommonRequest<MonitorVideoLog> monitorVideoLogRequest) {
        return monitorVideoLogRepository.save(monitorVideoLogRequest.getData());
    }

    @Override
    public MonitorVideoLog modifyMonitorVideoLog(CommonRequest<MonitorVideoLog> monitorVideoLogRequest) {
        // Rejects a null request and any id that is null or not positive; for example, an id of 0
        // throws before anything is saved.
        if (monitorVideoLogRequest == null || monitorVideoLogRequest.getData().getMonitorVideoLogId() == null || monitorVideoLogRequest.getData().getMonitorVideoLogId().longValue() <= 0L) {
            throw new BaseException("参数不能为空");
        }
        // Update reuses repository save, which writes the entity carrying the checked id.
        return createMonitorVideoLog(monitorVideoLogRequest);
    }

    /**
     * Spring Data derived delete methods need an active transaction, which this annotation
     * supplies.
     */
    @Override
    @Transactional
    public void deleteMonitorVideoLog(CommonRequest<List<Long>> monitorVideoLogIdListRequest) {
        monitorVideoLogRepository.deleteByMonitorVideoLogIdIn(monitorVideoLogIdListRequest.getData());
    }


    @Override
    public List<MonitorImageLog> queryMonitorImageLogByTime(MonitorImageLog monitorImageLog) {
        // Begin and end times are passed on unchecked.
        if (monitorImageLog.getResourceId() == null) {
            throw new BaseException("参数不能为空！");
        }
        return monitorImageLogRepository.findByResourceIdAndImageTimeBetweenOrderByImageTime(monitorImageLog.getResourceId(), monitorImageLog.getBeginTime(), monitorImageLog.getEndTime());
    }

    @Override
    public MonitorImageLog loadMonitorImageLog(Long monitorImageLogId) throws IOException {
        return monitorImageLogRepository.findById(monitorImageLogId).orElse(null);
    }

    @Override
    public void getImage(String bucketName, String fileName, HttpServletResponse response) throws IOException {

        // Any failure from MinIO is logged and leaves the stream null, so it is answered as 404
        // below.
        InputStream in = null;
        try {
            in = minioService.getObject(bucketName, fileName);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        if (in == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "未能找到图片");
            return;
        }
        // The last dot-separated part picks the content type. For example, "cam.01.jpg" splits
        // into ["cam","01","jpg"], giving "image/jpg" and the original name "cam.01".
        String[] fileArr = fileName.split("\\.");
        String contentType = "";
        StringBuilder originalFileName = new StringBuilder();
        if (fileArr.length > 1) {
            contentType = "image/" + fileArr[fileArr.length - 1];
            for (int i = 0; i < fileArr.length - 1; i++) {
                originalFileName.append(fileArr[i]);
                // The dots between kept parts are restored, but none is added after the last kept
                // part.
                if (i != fileArr.length - 2) {
                    originalFileName.append(".");
                }
            }
        } else {
            // A name without a dot is sent as generic binary, with the whole name as its original
            // name.
            contentType = "application/octet-stream";
            originalFileName = new StringBuilder(fileName);
        }
        try {
            // The extra headers let cross-origin callers read the original file name.
            response.addHeader("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept");
            //cors跨域下，获取response响应头设置
            response.addHeader("X-Original-File-Name", originalFileName.toString());
            response.setContentType(contentType);
            ServletOutputStream outputStream = response.getOutputStream();
            IoUtil.copy(in, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            log.error("图片预览失败");
            // A failed copy is answered as 404 with a preview-failure message.
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "图片预览失败");
        } finally {
            // The MinIO stream is closed whether the copy succeeded or not.
            IoUtil.close(in);
        }
    }

    @Override
    public List<MonitorImageLog> selectMonitorImageLog(Map<String, Object> conditionMap) {
        List<Map<String, Object>> result = monitorImageLogDao.selectMonitorImageLog(conditionMap);
        List<MonitorImageLog> res = new ArrayList<>();
        // As with video logs, no rows give an empty list, and rows are mapped by property name
        // through JSON.
        if (result == null || result.size() == 0) {
            return res;
        }
        String json = JSON.toJSONString(result);
        res = JSONObject.parseArray(json, MonitorImageLog.class);
        return res;
    }

    @Override
    public MonitorImageLog createMonitorImageLog(CommonRequest<MonitorImageLog> monitorImageLogRequest) {
        return monitorImageLogRepository.save(monitorImageLogRequest.getData());
    }

    @Override
    public MonitorImageLog modifyMonitorImageLog(CommonRequest<MonitorImageLog> monitorImageLogRequest) {
        // The same id rule as for video updates applies: null or non-positive ids are rejected.
        if (monitorImageLogRequest == null || monitorImageLogRequest.getData().getMonitorImageLogId() == null || monitorImageLogRequest.getData().getMonitorImageLogId().longValue() <= 0L) {
            throw new BaseException("参数不能为空");
        }
        return createMonitorImageLog(monitorImageLogRequest);
    }

    /**
     * The transaction is required here for the derived bulk delete, just as for video logs.
     */
    @Override
    @Transactional
    public void deleteMonitorImageLog(CommonRequest<List<Long>> monitorImageLogIdListRequest) {
        monitorImageLogRepository.deleteByMonitorImageLogIdIn(monitorImageLogIdListRequest.getData());
    }
}
