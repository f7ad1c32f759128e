/*
 * Spring Data repository for image-log entities that deletes by a list of ids and lists one
 * resource's images taken between two times, oldest first.
 */
package com.ai.bss.monitor.videolog.repository;

import com.ai.bss.monitor.videolog.model.MonitorImageLog;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MonitorImageLogRepository extends JpaRepository<MonitorImageLog, Serializable> {
	/**
	 * This derived delete needs a running transaction.
	 */
	void deleteByMonitorImageLogIdIn(List<Long> monitorImageLogIds);
	//根据资源标识、开始结束时间获取图片日志列表，以图片时间升序排列
	List<MonitorImageLog> findByResourceIdAndImageTimeBetweenOrderByImageTime(String resourceId, Date startTime, Date endTime);
}
