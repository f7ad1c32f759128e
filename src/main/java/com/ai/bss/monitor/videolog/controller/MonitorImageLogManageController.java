/*
 * Exposes HTTP endpoints under /monitorImageLog that validate and unpack request data, then hand
 * all real work to MonitorImageLogManageService. Each JSON endpoint wraps the service result in a
 * ResponseResult, or returns an error result without calling the service when required fields are
 * missing. Paged endpoints turn a 1-based page number into a PageInfo and pass that same object to
 * the service. Batch delete turns a comma-separated id string into a list of Long ids first. The
 * image view endpoint instead gives the raw servlet response to the service.
 */
package com.ai.bss.monitor.videolog.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.monitor.videolog.dto.MonitorImageLogDto;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.service.MonitorImageLogManageService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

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
@RequestMapping("/monitorImageLog")
public class MonitorImageLogManageController {
  /**
   * Every endpoint delegates to this single injected service and holds no state of its own.
   */
  @Autowired
  private MonitorImageLogManageService monitorImageLogManageService;
  
  /**
   * 图片流信息
   * 
   * @param monitorImageLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("queryMonitorImageLog")
  public ResponseResult queryMonitorImageLog(@RequestBody MonitorImageLog monitorImageLog) throws Exception {
	  // Only a missing body is rejected here, so a body without monitorImageLogId still reaches
	  // the service with a null id.
	  if (monitorImageLog == null) {
	      return ResponseResult.error("参数不能为空");
	    }
    return ResponseResult.sucess(monitorImageLogManageService.queryMonitorImageLogById(monitorImageLog.getMonitorImageLogId()));
  }
  
  /**
   * 查看图片
   * 
   * @param imageLogId
   * @param response
   * @throws Exception
   */
  @GetMapping("viewImage")
  public void viewImage(@RequestParam(required = false) String imageLogId, HttpServletResponse response)
          throws Exception {
    // The id is optional and is not checked, and no ResponseResult is built, because the service
    // writes its output straight into the servlet response.
    monitorImageLogManageService.viewImage(imageLogId, response);
  }
  
  /**
   * 查询告警图片单条
   * 
   * @param monitorImageLogId
   * @return
   * @throws Exception
   */
  @ResponseBody
  @GetMapping("queryOneMonitorImageLog")
  public ResponseResult queryOneMonitorImageLog(@RequestParam String monitorImageLogId) throws Exception {
    // isEmpty rejects null and "" but not whitespace, and Long.valueOf on a non-numeric id throws
    // NumberFormatException, which leaves this method uncaught.
    if (StringUtils.isEmpty(monitorImageLogId)) {
      return ResponseResult.error("500", "操作失败");
    }
    return ResponseResult.sucess(monitorImageLogManageService.queryMonitorImageLogById(Long.valueOf(monitorImageLogId)));
  }
  
  /**
   * 根据时间查询所有告警图片
   * 
   * @param requestParams
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("getMonitorImageLogByTime")
  public ResponseResult getMonitorImageLogByPictureTime(@RequestBody RequestParams<MonitorImageLog> requestParams)
          throws Exception {
    // The client's page numbers start at 1 and PageInfo's start at 0, so a request for page 3
    // becomes index 2, and a missing page number means the first page.
    int pageNumber = requestParams.getPageNumber() == null ? 0 : (requestParams.getPageNumber() - 1);
    int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
    PageInfo page = new PageInfo(pageNumber, pageSize);
    
    // The business parameters are passed on as given, even when null.
    MonitorImageLog monitorImageLog = requestParams.getBusinessParams();
    return ResponseResult.sucess(monitorImageLogManageService.getMonitorImageLogByPictureTime(monitorImageLog,page));
  }

  /**
   * 新增告警图片
   * 
   * @param monitorImageLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("createMonitorImageLog")
  public ResponseResult createMonitorImageLog(@RequestBody MonitorImageLog monitorImageLog) throws Exception {
    // A new image log needs both an image URL and a resource id; the video controller's create
    // endpoint applies the same rule to the video URL.
    if (monitorImageLog == null || StringUtils.isEmpty(monitorImageLog.getImageUrl())
        || StringUtils.isEmpty(monitorImageLog.getResourceId())) {
      return ResponseResult.error("500", "新增失败");
    }

    return ResponseResult.sucess(monitorImageLogManageService.createMonitorImageLog(monitorImageLog));
  }
  
  /**
   * 修改图片
   * 
   * @param monitorImageLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("modifyMonitorImageLog")
  public ResponseResult modifyMonitorImageLog(@RequestBody MonitorImageLog monitorImageLog) throws Exception {
    // Only the id is required for an update here, unlike the video modify endpoint, which also
    // requires the URL and resource id.
    if (monitorImageLog == null ||
        monitorImageLog.getMonitorImageLogId() == null) {
      return ResponseResult.error("500", "修改失败");
    }
    return ResponseResult.sucess(monitorImageLogManageService.modifyMonitorImageLog(monitorImageLog));
  }
  
  /**
   * 根据id批量删除
   * 
   * @param monitorImageLog
   * @return
   * @throws Exception
   */
  @ResponseBody
  @PostMapping("deleteMonitorImageLog")
  public ResponseResult deleteMonitorImageLog(@RequestBody MonitorImageLog monitorImageLog) throws Exception {
    if (monitorImageLog == null || StringUtils.isEmpty(monitorImageLog.getMonitorImageLogIds())) {
      return ResponseResult.error("500", "删除失败");
    }

    // For example "12,,15" splits into "12", "" and "15". String.split drops trailing empty
    // pieces, so "12," yields just "12", and "," yields an empty array.
    String[] monitorImageLogIdArray = monitorImageLog.getMonitorImageLogIds().split(",");

    List<Long> monitorImageLogIdList = new ArrayList<Long>();
    for (String monitorImageLogIdString : monitorImageLogIdArray) {
      // Blank pieces are skipped, so "12,,15" becomes [12, 15]. A piece with surrounding spaces,
      // such as " 15", is not blank and makes Long.valueOf throw.
      if (StringUtils.isBlank(monitorImageLogIdString)) {
        continue;
      }
      monitorImageLogIdList.add(Long.valueOf(monitorImageLogIdString));
    }
    // The list can be empty, for example for ",", and the service is still called with it.
    monitorImageLogManageService.deleteMonitorImageLog(monitorImageLogIdList);
    return ResponseResult.sucess();
  }
  
  @ResponseBody
  @PostMapping("findMonitorImageList")
  public ResponseResult findMonitorImageList(@RequestBody RequestParams<MonitorImageLogDto> requestParams)
      throws Exception {
    // The same 1-based to 0-based conversion as the time query, with a default size of 10.
    int pageNumber = requestParams.getPageNumber() == null ? 0 : (requestParams.getPageNumber() - 1);
    int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
    PageInfo page = new PageInfo(pageNumber, pageSize);

    MonitorImageLogDto monitorImageLogDto = requestParams.getBusinessParams();
    List<MonitorImageLogDto> monitorImageLogDtoList = monitorImageLogManageService.findMonitorImageList(monitorImageLogDto,page);
    // The total is read only after the service has received this same PageInfo, so whatever total
    // the query set on it is returned alongside the list.
    return ResponseResult.sucess(page.getTotalNumber(),monitorImageLogDtoList);
  }
}
