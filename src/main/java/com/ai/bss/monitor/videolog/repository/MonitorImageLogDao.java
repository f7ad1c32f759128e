/*
 * Reads image log rows from se_monitor_image_log through Spring's JdbcTemplate, building a SELECT
 * whose filters depend on which keys the condition map holds. Each optional filter appends its SQL
 * fragment and its bind values together, so placeholders and parameters stay in step. Rows come
 * back as maps keyed by the column aliases, with both times formatted as strings.
 */
package com.ai.bss.monitor.videolog.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class MonitorImageLogDao {
    private static final Logger log = LoggerFactory.getLogger(MonitorImageLogDao.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 查询图片日志
     * @param conditionMap 查询条件
     * @return 返回查询结果
     */
    public List<Map<String, Object>> selectMonitorImageLog(Map<String, Object> conditionMap) {
        // A value under either key that is not a String throws ClassCastException; a missing key
        // gives null, which skips that filter.
        String resourceToolId = (String) conditionMap.get("resourceToolId");
        String imageTime = (String) conditionMap.get("imageTime");
        StringBuilder selectStringBuilder = new StringBuilder();
        List<Object> param = new ArrayList<>();
        // The trailing "where 1 = 1" lets every optional clause start with "and".
        selectStringBuilder.append(" SELECT MONITOR_IMAGE_LOG_ID as monitorImageLogId, RESOURCE_TOOL_ID as resourceId,   ")
                .append(" IMAGE_URL as imageUrl, DATE_FORMAT(a.BEGIN_TIME, '%Y-%m-%d %H:%i:%S')  as beginTime,   ")
                .append(" DATE_FORMAT(a.END_TIME, '%Y-%m-%d %H:%i:%S')  as endTime from se_monitor_image_log a ")
                .append(" where 1 = 1 ");
        if (StringUtils.isNotEmpty(resourceToolId)) {
            selectStringBuilder.append(" and a.RESOURCE_TOOL_ID = ? ");
            param.add(resourceToolId);
        }
        if (StringUtils.isNotEmpty(imageTime)) {
            // Matches logs whose time span contains the given instant: a log running from 10:00 to
            // 10:05 matches an imageTime of 10:02.
            selectStringBuilder.append("  and a.BEGIN_TIME <=  STR_TO_DATE(?,'%Y-%m-%d %H:%i:%s') ");
            selectStringBuilder.append("  and a.END_TIME >= STR_TO_DATE(?,'%Y-%m-%d %H:%i:%s') ");
            // Added twice because the instant fills two placeholders, in the order they appear.
            param.add(imageTime);
            param.add(imageTime);
        }
        String sql = selectStringBuilder.toString();
        // With no filters the array is empty and every row of the table is returned.
        Object[] sqlParam = new Object[param.size()];
        param.toArray(sqlParam);
        log.debug(" selectMonitorImageLog 查询 sql {}", sql);
        return jdbcTemplate.queryForList(sql,sqlParam);
    }
}
