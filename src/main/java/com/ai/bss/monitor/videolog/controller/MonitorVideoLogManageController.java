/*
 * Exposes HTTP endpoints under /monitorVideoLog that check request data and delegate to
 * MonitorVideoLogManageService, wrapping each result in a ResponseResult. Missing required fields
 * produce an error result and the service is not called. The paged list endpoint builds a PageInfo
 * from the 1-based page number and reads the total from it after the query. Batch delete parses a
 * comma-separated id string into Long ids before calling the service.
 */
package com.ai.bss.monitor.videolog.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.monitor.videolog.dto.MonitorVideoLogDto;
import com.ai.bss.monitor.videolog.model.MonitorVideoLog;
import com.ai.bss.monitor.videolog.service.MonitorVideoLogManageService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/monitorVideoLog")
public class MonitorVideoLogManageController {
  /**
   * All endpoints share this one injected service, and the controller keeps no state of its own.
   */
  @Autowired
  private MonitorVideoLogManageService monitorVideoLogManageService;
  
  /**
   * 根据时间查询所有视频流信息
   * 
   * @param monitorVideoLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("queryMonitorVideoLog")
  public ResponseResult queryMonitorVideoLog(@RequestBody MonitorVideoLog monitorVideoLog) throws Exception {
    // Neither time query checks its body, so a body with missing fields is passed to the service
    // unchanged.
    return ResponseResult.sucess(monitorVideoLogManageService.queryMonitorVideoLogByTime(monitorVideoLog));
  }
  
  /**
   * 根据时间查询所有视频流信息m3u8
   * 
   * @param monitorVideoLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("queryMonitorVideoLogForM3u8")
  public ResponseResult queryMonitorVideoLogByTimeForM3u8(@RequestBody MonitorVideoLog monitorVideoLog) throws Exception {
    // Same input as the plain time query, but it calls the service's separate m3u8 variant.
    return ResponseResult.sucess(monitorVideoLogManageService.queryMonitorVideoLogByTimeForM3u8(monitorVideoLog));
  }
  
  /**
   * 查询告警视频单条
   * 
   * @param monitorVideoLogId
   * @return
   * @throws Exception
   */
  @ResponseBody
  @GetMapping("queryOneMonitorVideoLog")
  public ResponseResult queryOneMonitorVideoLog(@RequestParam String monitorVideoLogId) throws Exception {
    // isEmpty rejects null and "", but whitespace or non-numeric text gets through and makes
    // Long.valueOf throw NumberFormatException.
    if (StringUtils.isEmpty(monitorVideoLogId)) {
      return ResponseResult.error("500", "操作失败");
    }
    return ResponseResult.sucess(monitorVideoLogManageService.queryMonitorVideoLogById(Long.valueOf(monitorVideoLogId)));
  }
  
  /**
   * 根据时间查询所有告警视频
   * 
   * @param imageTime
   * @param resourceToolId
   * @return
   * @throws Exception
   */
  @ResponseBody
  @GetMapping("getMonitorVideoLogByPictureTime")
  public ResponseResult getMonitorVideoLogByPictureTime(@RequestParam String imageTime,@RequestParam String resourceToolId)
          throws Exception {
    // Both query parameters must be non-empty. They go to the service as strings, and no time
    // parsing happens here.
    if (StringUtils.isEmpty(imageTime) || StringUtils.isEmpty(resourceToolId)) {
      return ResponseResult.error("500", "获取视频失败");
    }
    return ResponseResult.sucess(monitorVideoLogManageService.getMonitorVideoLogByPictureTime(imageTime,resourceToolId));
  }

  /**
   * 新增告警视频
   * 
   * @param monitorVideoLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("createMonitorVideoLog")
  public ResponseResult createMonitorVideoLog(@RequestBody MonitorVideoLog monitorVideoLog) throws Exception {
    // A new video log needs both a video URL and a resource id.
    if (monitorVideoLog == null || StringUtils.isEmpty(monitorVideoLog.getVideoUrl())
        || StringUtils.isEmpty(monitorVideoLog.getResourceId())) {
      return ResponseResult.error("500", "新增失败");
    }

    return ResponseResult.sucess(monitorVideoLogManageService.createMonitorVideoLog(monitorVideoLog));
  }
  
  /**
   * 修改视频流
   * 
   * @param monitorVideoLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("modifyMonitorVideoLog")
  public ResponseResult modifyMonitorVideoLog(@RequestBody MonitorVideoLog monitorVideoLog) throws Exception {
    // An update must carry the id plus a non-empty URL and resource id, a stricter rule than the
    // image controller's modify endpoint.
    if (monitorVideoLog == null ||
            monitorVideoLog.getMonitorVideoLogId() == null ||
        StringUtils.isEmpty(monitorVideoLog.getVideoUrl())||
        StringUtils.isEmpty(monitorVideoLog.getResourceId())) {
      return ResponseResult.error("500", "修改失败");
    }
    return ResponseResult.sucess(monitorVideoLogManageService.modifyMonitorVideoLog(monitorVideoLog));
  }
  
  /**
   * 根据id批量删除
   * 
   * @param monitorVideoLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("deleteMonitorVideoLog")
  public ResponseResult deleteMonitorVideoLog(@RequestBody MonitorVideoLog monitorVideoLog) throws Exception {
    if (monitorVideoLog == null || StringUtils.isEmpty(monitorVideoLog.getMonitorVideoLogIds())) {
      return ResponseResult.error("500", "删除失败");
    }

    // For example "7,,9," splits into "7", "" and "9", because String.split drops the trailing
    // empty piece.
    String[] monitorVideoLogIdArray = monitorVideoLog.getMonitorVideoLogIds().split(",");

    List<Long> monitorVideoLogIdList = new ArrayList<Long>();
    // Blank entries are skipped, so the ids become [7, 9]. A value with surrounding spaces, such
    // as " 9", is not blank and makes Long.valueOf throw.
    for (String monitorVideoLogIdString : monitorVideoLogIdArray) {
      if (StringUtils.isBlank(monitorVideoLogIdString)) {
        continue;
      }
      monitorVideoLogIdList.add(Long.valueOf(monitorVideoLogIdString));
    }
    // An input of only commas yields an empty list, which is still passed to the service.
    monitorVideoLogManageService.deleteMonitorVideoLog(monitorVideoLogIdList);
    return ResponseResult.sucess();
  }
  
  @ResponseBody
  @PostMapping("findMonitorVideoList")
  public ResponseResult findMonitorVideoList(@RequestBody RequestParams<MonitorVideoLogDto> requestParams)
          throws Exception {
    // Page 1 from the client becomes index 0, and when no page is given the first page of 10 is
    // used.
    int pageNumber = requestParams.getPageNumber() == null ? 0 : (requestParams.getPageNumber() - 1);
    int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
    PageInfo page = new PageInfo(pageNumber, pageSize);

    MonitorVideoLogDto monitorVideoLogDto = requestParams.getBusinessParams();
    List<MonitorVideoLogDto> monitorVideoLogDtoList = monitorVideoLogManageService.findMonitorVideoList(monitorVideoLogDto,page);
    // getTotalNumber is called after the service has used this PageInfo, so the reported total
    // reflects any value the query stored on it.
    return ResponseResult.sucess(page.getTotalNumber(),monitorVideoLogDtoList);
  }
  
}
