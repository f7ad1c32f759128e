/*
 * Serves monitor image log records: it reads, creates, modifies and deletes them through
 * MonitorSceneQuery, streams an image file to an HTTP response, and runs a paged native SQL search
 * through the EntityManager. Time-based reads become DTOs in getMonitorImageLogDto, which parses a
 * capture time from the image URL's file name when the name fits the expected pattern. The paged
 * search builds one SQL string with named parameters and reuses both for a count query that fills
 * in the total on PageInfo. handleMessage turns an incoming JSON message into a new record and
 * logs any failure instead of rethrowing it.
 */
package com.ai.bss.monitor.videolog.service.impl;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.exception.BaseException;
import com.ai.bss.components.common.util.ComponentReflectionUtils;
import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.monitor.videolog.constant.VideoConstants;
import com.ai.bss.monitor.videolog.dto.MonitorImageLogDto;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.service.MonitorImageLogManageService;
import com.ai.bss.monitor.videolog.service.MonitorSceneQuery;
import com.ai.bss.monitor.videolog.service.UploadFileService;
import com.ai.bss.monitor.videolog.utils.SecurityProtectionMinioConfig;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MonitorImageLogManageServiceImpl implements MonitorImageLogManageService{
	
	private static final Logger log = LoggerFactory.getLogger(MonitorImageLogManageServiceImpl.class);
	
	/**
	 * Separator searched from the right in the image URL; only the part after its last occurrence
	 * is parsed for the timestamp.
	 */
	public String SPLIT_CHAR = "_";
	
	@Autowired
	private MonitorSceneQuery monitorSceneQuery;
	
	@Autowired
	private MinioService minioService;
	
	@Autowired
	private UploadFileService uploadFileService;
	
	@Autowired
	private SecurityProtectionMinioConfig minioConfig;
	
	@Autowired 
	EntityManager entityManager;

	@Override
	public List<MonitorImageLogDto> queryMonitorImageLogByTime(MonitorImageLog monitorImageLog) throws Exception {
		// A null or empty result falls through to an empty list, never null.
		List<MonitorImageLog> monitorImageLogList =  monitorSceneQuery.queryMonitorImageLogByTime(monitorImageLog);
		List<MonitorImageLogDto> list = new ArrayList<MonitorImageLogDto>();
		if(monitorImageLogList != null && !CollectionUtils.isEmpty(monitorImageLogList)) {
			for (MonitorImageLog monitorImageLogItem : monitorImageLogList) {
				MonitorImageLogDto monitorImageLogDto = getMonitorImageLogDto(monitorImageLogItem);
				list.add(monitorImageLogDto);
			}
		}
		return list;
	}

	@Override
	public MonitorImageLog queryMonitorImageLogById(Long monitorImageLogId) throws Exception {
		// A missing record raises BaseException instead of returning null.
		MonitorImageLog monitorImageLog =  monitorSceneQuery.loadMonitorImageLog(monitorImageLogId);
		if(monitorImageLog == null) {
			throw new BaseException("监控视频不存在");
		}
		return monitorImageLog;
	}
	

	@Override
	public void viewImage(String imageLogId, HttpServletResponse response) throws IOException {
		
		if(StringUtils.isEmpty(imageLogId)) {
			throw new BaseException("参数为空！");
		}
		
		// A non-numeric id throws NumberFormatException from parseLong; an unknown id writes
		// nothing to the response.
		MonitorImageLog monitorImageLog =  monitorSceneQuery.loadMonitorImageLog(Long.parseLong(imageLogId));
		if(null != monitorImageLog){
			String fileUrl = monitorImageLog.getImageUrl();
			// 文件名只取最后一个/号后面的内容
			String fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1, fileUrl.length());
			// The bucket comes from configuration, not from the path in the stored URL.
			String bucketName = minioConfig.getBucketAiImage();
		   monitorSceneQuery.getImage(bucketName,fileName,response);
		}
	}
	
	@Override
	public List<MonitorImageLog> getMonitorImageLogByPictureTime(MonitorImageLog monitorImageLog, PageInfo pageInfo) throws Exception {
		
		// pageInfo is not used; this returns the same entities as queryMonitorImageLogByTime,
		// without DTO conversion.
		return monitorSceneQuery.queryMonitorImageLogByTime(monitorImageLog);
	}

	private MonitorImageLogDto getMonitorImageLogDto(MonitorImageLog monitorImageLog) throws Exception{
		
		MonitorImageLogDto monitorImageLogDto = new MonitorImageLogDto();
		// Copies the inherited entity fields first, so the branches below only add the derived
		// display fields.
		ComponentReflectionUtils.copyAttributeFromParent(monitorImageLog, monitorImageLogDto);
				
		String imageUrl = monitorImageLog.getImageUrl();
		
		// 文件名须为 <桶>_<名>-img<yyyyMMddHHmmss>.<后缀>, 否则不解析时间
		if (!StringUtils.isBlank(imageUrl) && imageUrl.lastIndexOf(VideoConstants.AI_MONITOR_FILE_PREFIX_PICTURE) > imageUrl.lastIndexOf(SPLIT_CHAR)
				&& imageUrl.lastIndexOf(VideoConstants.AI_MONITOR_FILE_PREFIX_PICTURE) + VideoConstants.AI_MONITOR_FILE_PREFIX_PICTURE.length() + 14 <= imageUrl.lastIndexOf(".")) {
			
			String fileType = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
			
			// Since the prefix lies after the last separator, searching it again inside this
			// shorter string finds the same occurrence.
			String newFileName = imageUrl.substring(imageUrl.lastIndexOf(SPLIT_CHAR) + 1);
			int imagePrefixIndex = newFileName.lastIndexOf(VideoConstants.AI_MONITOR_FILE_PREFIX_PICTURE) + VideoConstants.AI_MONITOR_FILE_PREFIX_PICTURE.length();
			// Takes exactly the 14 characters that the yyyyMMddHHmmss pattern expects.
			String fileNameData = newFileName.substring(imagePrefixIndex, imagePrefixIndex + 14);
			
			Date fileDateTime = DateUtils.convertDate(fileNameData, "yyyyMMddHHmmss");
			// The display name shows only month, day, hour and minute; the full time goes to
			// fileDateTimeStr in DateUtils' default pattern.
			String newFileNameData = DateUtils.formatDate(fileDateTime, "MM月dd日 HH:mm");
			String fileDateTimeStr = DateUtils.formatDate(fileDateTime);
			monitorImageLogDto.setFileType(fileType);
			monitorImageLogDto.setFileName(newFileNameData);
			// The record's own imageTime is formatted separately and can differ from the time
			// encoded in the file name.
			monitorImageLogDto.setImageTimeStr(DateUtils.formatDate(monitorImageLog.getImageTime(), "yyyy-MM-dd HH:mm:ss"));
			monitorImageLogDto.setFileDateTimeStr(fileDateTimeStr);
			return monitorImageLogDto;
		}
		
		// In the fallback the raw URL, possibly null, becomes the file name, and neither time
		// string is set here.
		monitorImageLogDto.setFileType("");
		monitorImageLogDto.setFileName(imageUrl);
		
		return monitorImageLogDto;
	}

	@Override
	public MonitorImageLog createMonitorImageLog(MonitorImageLog monitorImageLog) throws Exception {
		CommonRequest<MonitorImageLog> request = new CommonRequest<>(monitorImageLog);
		return monitorSceneQuery.createMonitorImageLog(request);
	}

	@Override
	public MonitorImageLog modifyMonitorImageLog(MonitorImageLog monitorImageLog) throws Exception {
		CommonRequest<MonitorImageLog> request = new CommonRequest<>(monitorImageLog);
		return monitorSceneQuery.modifyMonitorImageLog(request);
	}

	@Override
	public void deleteMonitorImageLog(List<Long> monitorImageLogIdList) throws Exception {
		monitorSceneQuery.deleteMonitorImageLog(new CommonRequest<>(monitorImageLogIdList));
	}

	@Override
	public List<MonitorImageLogDto> findMonitorImageList(MonitorImageLogDto monitorImageLogDto, PageInfo pageInfo) throws Exception {
		//防sql注入攻击
		CheckSqlInjection.checkObject(monitorImageLogDto);
		
		// Each column alias must match a MonitorImageLogDto property, because aliasToBean fills
		// the DTO by alias.
		StringBuilder sqlValue = new StringBuilder(
				"SELECT l.MONITOR_IMAGE_LOG_ID monitorImageLogId,l.RESOURCE_TOOL_ID resourceId ,l.file_size fileSize,l.image_url imageUrl ,l.image_time imageTimeStr ,rt.resource_name resourceName,cs.SPEC_NAME productName ,cs.SPEC_ID productId ");
		StringBuilder sqlFrom = new StringBuilder(
				"FROM aiot.se_monitor_image_log l,res_terminal rt,res_resource_spec rrs,cb_spec cs where l.RESOURCE_TOOL_ID  = rt.RESOURCE_ID and rt.spec_id = rrs.spec_id and rrs.SPEC_ID  = cs.SPEC_ID ");

		StringBuilder sqlParam = new StringBuilder("");
		// 查询条件的绑定参数
		Map<String, Object> sqlParams = new HashMap<String, Object>();
		if (monitorImageLogDto != null) {
			if (!org.springframework.util.StringUtils.isEmpty(monitorImageLogDto.getResourceIdOrName())) {
				// One term matches either the exact resource id or any resource name that contains
				// it.
				sqlParam.append(" and  ( l.RESOURCE_TOOL_ID = :resourceIdOrName or rt.resource_name like :resourceNameLike) ");
				sqlParams.put("resourceIdOrName", monitorImageLogDto.getResourceIdOrName());
				sqlParams.put("resourceNameLike", "%" + monitorImageLogDto.getResourceIdOrName() + "%");
			}
			
			// This filter and the one above are ANDed, so both can narrow the same query.
			if (!org.springframework.util.StringUtils.isEmpty(monitorImageLogDto.getResourceId())) {
				sqlParam.append(" and  l.RESOURCE_TOOL_ID = :resourceId");
				sqlParams.put("resourceId", monitorImageLogDto.getResourceId());
			}
			if (!org.springframework.util.StringUtils.isEmpty(monitorImageLogDto.getProductId())) {
				sqlParam.append(" and  cs.SPEC_ID = :productId");
				sqlParams.put("productId", monitorImageLogDto.getProductId());
			}
			
		}

		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();

		log.debug("findMonitorImageList sqlStr={}", sqlStr);

		Query query = entityManager.createNativeQuery(sqlStr);
		for (Map.Entry<String, Object> entry : sqlParams.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}

		// The scalar types fix each column's Java type; image_time is read as a string into
		// imageTimeStr.
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.addScalar("productId", StandardBasicTypes.STRING)
				.addScalar("imageUrl", StandardBasicTypes.STRING)
				.addScalar("imageTimeStr", StandardBasicTypes.STRING)
				.addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("fileSize", StandardBasicTypes.LONG)
				.addScalar("productName", StandardBasicTypes.STRING)
				.addScalar("monitorImageLogId", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(MonitorImageLogDto.class));
		
		if (null != pageInfo) {
			// pageNumber is zero-based here: page 2 with size 10 skips 20 rows.
			query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
			query.setMaxResults(pageInfo.getPageSize());
			// The count runs on the unpaged SQL and the same parameters, so the total ignores the
			// offset and limit.
			pageInfo.setTotalNumber(countTotalNumber(sqlStr, sqlParams));
		}

		List<MonitorImageLogDto> list = query.getResultList();

		// An empty result is returned as null, not an empty list, so callers must check for null.
		return list != null && list.size() != 0 ? list : null;
	}

	private Long countTotalNumber(String sqlStr, Map<String, Object> sqlParams) {
		// Wrapping the full query as a subquery counts exactly the rows the filters select.
		Query query = entityManager.createNativeQuery("select count(1) num from (" + sqlStr + ") t1");
		for (Map.Entry<String, Object> entry : sqlParams.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}
		// Declaring num as LONG makes the cast to Long below hold whatever numeric type the driver
		// returns.
		query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
		return (Long) query.getSingleResult();
	}

	@Override
	public void handleMessage(String content) {
		try {
			  JSONObject jsonObject = JSONObject.parseObject(content);
			  log.debug(jsonObject.toJSONString());
			  jsonObject.getLong("eventTime");
			  // A missing detailInfo object leads to a NullPointerException below, which the catch
			  // turns into a log line.
			  JSONObject detailInfoJson = jsonObject.getJSONObject("detailInfo");

			MonitorImageLog monitorImageLog = new MonitorImageLog();
			monitorImageLog.setImageTime(DateUtils.convertDate(detailInfoJson.getString("imageTimeStr")));
			monitorImageLog.setResourceId(detailInfoJson.getString("resourceId"));
			// The key is read as "ImageFileUrl", with a capital I, unlike the other keys.
			monitorImageLog.setImageUrl(detailInfoJson.getString("ImageFileUrl"));
			// fileSize is optional; when present it must parse as a long, or the whole message is
			// dropped.
			if (detailInfoJson.getString("fileSize") != null) {
				monitorImageLog.setFileSize(Long.parseLong(detailInfoJson.getString("fileSize")));
			}

			// Goes through createMonitorImageLog so the record is wrapped in a CommonRequest like
			// any other create.
			createMonitorImageLog(monitorImageLog);
		} catch (Exception e) {
			// Failures are logged with only the message text and not rethrown, so the message that
			// failed is lost.
			log.error("保存图片日志失败" + e.getMessage());
		}
	}

}
