/*
 * Scores how alike Wi-Fi scans are, where a ScanSet is a list of AccessPoint readings indexed by
 * BSSID and levels are expected to be negative. apSimilarity combines per-AP signal similarity,
 * weighted by signalWeight, over the BSSIDs that both scans share, then lowers the result when
 * either scan has strong APs the other lacks. matchPairs scores every pair of scans from two lists
 * and pairs the best ones greedily. averageSimilarity averages those pair scores, and
 * matchAndCollect also merges each pair through mergeScans. SimilarityConfig supplies the level
 * floor, the result cap and the candidate minimum.
 */
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * AP相似度/匹配处理
 * 
 */
final class ApSimilarity {

    private SimilarityConfig config;
    // delta:size 在计算两个AP信号的相似度时用到：
    // 这是一个允许的误差范围，小于这个范围认为信号完全一致。
    // 如果两个信号大小（2个dBm的平均值）为 -45，当误差在(-47, -43）范围内时认为信号是相同的
    private static int deltaThreshold = 2;
    /**
     * Exponents and the -40 floor used by signalSimilarity, signalWeight and the unmatched-AP
     * penalty; they are static, so changing one affects every instance.
     */
    private static int exponentPrimary = 6;
    private static int exponentSecondary = 6;
    private static int minSignal = -40;
    private static int penaltyExponent = 4;

    /**
     * Uses default tuning: minimum level -85, at most 50 merged results, at least 3 candidates.
     */
    ApSimilarity() {
        this(new SimilarityConfig());
    }

    ApSimilarity(SimilarityConfig config) {
        this.config = config;
    }

    /**
     * 两个（同名AP）信号大小的相似度
     * @param a, b 信号大小
     * @return 相似度，[0, 1]
     */
    double signalSimilarity(int a, int b) {
        // A level of zero or above is not treated as a reading, so such a pair scores 0.
        if (a >= 0 || b >= 0)
            return 0.0;

        // (a + b) / 2 is integer division truncating toward zero before widening. E.g. a=-50,
        // b=-40 gives average -45 and signalDelta 5, which the tolerance reduces to 3, so the
        // result is ((-45+3)/-45)^6 ≈ 0.661. Because average is negative, a larger delta shrinks
        // the ratio.
        double average = (a + b) / 2;
        double signalDelta = Math.abs(a - average);
        if (signalDelta <= deltaThreshold) {
            signalDelta = 0;
        } else {
            signalDelta = signalDelta - deltaThreshold;
        }

        return Math.pow((average + signalDelta) / average, exponentPrimary);
    }

    /**
     * 两个AP列表的相似度
     * @param a, b 两个AP列表
     * @return 相似度
     */
    double apSimilarity(ScanSet a, ScanSet b) {
        // indexByBssid(false) reuses each scan's cached map, so entries changed after the first
        // indexing are not seen here.
        Map mapA = a.indexByBssid(false);
        Map mapB = b.indexByBssid(false);

        // 用于统计只在一个列表中存在的AP
        Set matched = new HashSet();

        // 用于统计两个列表中特定AP的相似度：
        // 只有在两个列表中都存在的AP，才能贡献相似度；才需要统计权重
        double sumSimilarity = 0.0;
        double sumWeight = 0.0;

        // 遍历列表A的AP：累计信号值；
        // 只在A中存在的AP记入未匹配集合，在B中也存在的AP贡献相似度
        int sumLevel = 0;
        int matchCount = 0;
        for (Map.Entry entry : (Set<Map.Entry>) mapA.entrySet()) {
            AccessPoint apA = (AccessPoint) entry.getValue();
            AccessPoint apB = (AccessPoint) mapB.get(entry.getKey());
            sumLevel += apA.getLevel();

            if (apB == null) {
                matched.add(apA);
                continue;
            }

            matchCount += 1;
            double weight = signalWeight(apA.getLevel(), apB.getLevel());
            sumWeight += weight;
            sumSimilarity += weight * signalSimilarity(apA.getLevel(), apB.getLevel());
        }

        // With no common BSSID there is nothing to weight, so the score is 0 and the second pass
        // is skipped.
        if (matchCount == 0) {
            return 0.0;
        }

        // 遍历列表B的AP：累计信号值，只在B中存在的AP记入未匹配集合
        for (Map.Entry entry : (Set<Map.Entry>) mapB.entrySet()) {
            AccessPoint apB = (AccessPoint) entry.getValue();
            sumLevel += apB.getLevel();

            if (!mapA.containsKey(entry.getKey())) {
                matched.add(entry.getValue());
            }
        }

        // 计算平均信号值，得到强信号的阈值
        int averageCount;
        int threshold;
        {
            // sumLevel covers every AP of both scans, so this is their mean level in integer
            // division. The threshold truncates mean+1.2 toward zero and is never below the
            // configured minimum; e.g. mean -70 gives (int)(-68.8) = -68, and max(-85, -68) = -68.
            averageCount = sumLevel / (a.getEntries().size() + b.getEntries().size());
            threshold = Math.max(config.getMinLevel(), (int)(averageCount + 1.2));
        }

        // 统计没有匹配的AP中，信号比较强的点的数量
        double sizeFactor = 0;
        // Only unmatched APs stronger than the threshold count toward the penalty; weak ones are
        // ignored.
        for (AccessPoint ap : (Set<AccessPoint>) matched) {
            if (ap.getLevel() > threshold) {
                sizeFactor += 1;
            }
        }

        // 惩罚系数(penalty)：没有匹配的强信号AP越多，惩罚系数越大，相似度越小
        // sumWeight: Σ w[i]，各个权重系数之和
        // sumSimilarity: Σ w[i] * s[i]
        // matchCount：  匹配的AP数量
        // 指数(exponent)：4
        double penalty = Math.pow(sizeFactor / (sizeFactor + matchCount * 2), penaltyExponent);
        // Weighted mean of the matched similarities, scaled down by the penalty. E.g. 2 strong
        // unmatched APs and 4 matched ones give (2/(2+8))^4 = 0.0016, so the mean is multiplied by
        // 0.9984; with none the factor is 1.
        return sumSimilarity / sumWeight * (1.0 - penalty);
    }

    /**
     * 在一个列表中找到与 s 匹配的最高相似度
     * @param s 一个AP列表
     * @param list 多个AP列表
     * @return 匹配的最高相似度
     */
    double maxSimilarity(ScanSet s, List list) {
        // Starting at 0 means an empty list returns 0.
        double max = 0.0;
        for (ScanSet aList : (List<ScanSet>)list) {
            max = Math.max(apSimilarity(aList, s), max);
        }

        return max;
    }

    /**
     * 两组AP列表中成对匹配的平均相似度
     * @param aList, bList 两组AP列表
     * @return 成对匹配的平均相似度
     */
    double averageSimilarity(List aList, List bList) {
        double totalSimilarity = 0.0;
        if (aList.isEmpty() || bList.isEmpty()) {
            return totalSimilarity;
        }

        // With both lists non-empty, matchPairs always yields as many full pairs as the shorter
        // list has scans, so matchCount is at least 1 here.
        int matchCount = 0;
        List pairs = new LinkedList();
        matchPairs(aList, bList, pairs);

        for (ScanMatch match : (List<ScanMatch>)pairs) {
            if (match.first != null && match.second != null) {
                matchCount += 1;
                totalSimilarity += match.score;
            }
        }

        return totalSimilarity / matchCount;
    }

    /**
     * 处理两个列表中所有相似的AP
     * @param aList, bList 两个AP列表
     * @param outList 接收处理后的AP列表
     * @return 相似的AP的平均相似度
     */
    double matchAndCollect(List aList, List bList, List outList) {
        double totalSimilarity = 0.0;
        // If either list is empty nothing can pair, so both lists are appended to outList as they
        // are, not copied, and 0 is returned.
        if (aList.isEmpty() || bList.isEmpty()) {
            outList.addAll(aList);
            outList.addAll(bList);
            return totalSimilarity;
        }

        // outList is appended to, not cleared. Matched pairs are always merged into it. Unpaired
        // scans come after all pairs and are copied in only while outList holds fewer than
        // minCandidates entries.
        int matchCount = 0;
        List pairs = new LinkedList();
        matchPairs(aList, bList, pairs);

        for (ScanMatch match : (List<ScanMatch>)pairs) {
            if (match.first != null && match.second != null) {
                matchCount += 1;
                totalSimilarity += match.score;
                outList.add(mergeScans(match.first, match.second));
            } else if (outList.size() < config.getMinCandidates()) {
                ScanSet item = match.first != null ? match.first.copy() : match.second.copy();
                outList.add(item);
            }
        }

        return totalSimilarity / matchCount;
    }

    /**
     * 两个信号大小的 精度系数
     * @param a, b 信号大小
     * @return 两个信号大小的 精度系数，不存在负数
     */
    double signalWeight(int a, int b) {

        // 只有两个信号值都为负数时才有精度系数
        if ((a >= 0) || (b >= 0)) {
            return 0.0;
        }

        // 精度系数，目前使用较大的信号值作为精度系数
        double w = Math.max(a, b);

        // 信号值不小于 minSignal 时，精度系数为 1
        if (w >= minSignal) {
            // Readings at or above the floor get full weight. Below it the weight is
            // ((w+128)/88)^6; e.g. w=-62 gives (66/88)^6 ≈ 0.178, and the weight reaches 0 at
            // w=-128.
            return 1.0;
        }

        // 当信号值小于 minSignal 时，精度系数按指数缩小
        return Math.pow( (w+128)/(128+minSignal), exponentSecondary);
    }

    /**
     *
     * 两个列表合并，a, b 同名AP取平均，只在一个列表中存在的AP按信号大小倒序补充
     *
     * @param a 调查列表A
     * @param b 调查列表B
     * @return junction set
     */
    ScanSet mergeScans(ScanSet a, ScanSet b) {
        ScanSet outList = new ScanSet();
        Map mapA = a.indexByBssid(false);
        Map mapB = b.indexByBssid(false);
        SortedMap sortedList = new TreeMap();

        // The merged scan takes its timestamp and sample count from b.
        outList.setTimestamp(b.getTimestamp());
        outList.setSampleCount(b.getSampleCount());
        List targetList = new LinkedList();
        outList.setEntries(targetList);

        for (Map.Entry entry : (Set<Map.Entry>) mapA.entrySet()) {
            AccessPoint apA = (AccessPoint) entry.getValue();
            AccessPoint apB = (AccessPoint) mapB.get(entry.getKey());
            if (apB == null) {
                // Unique APs are keyed by negated level, so the ascending TreeMap yields the
                // strongest first. An occupied key is bumped by 0.0001, e.g. two -60 readings get
                // keys 60.0 and 60.0001, so no AP is dropped.
                double level = -apA.getLevel();
                while (sortedList.containsKey(level)) {
                    level += 0.0001;
                }
                sortedList.put(level, apA);
            } else {
                // A shared BSSID keeps b's SSID, quality and type, with the level averaged in
                // integer division, e.g. (-50 + -61)/2 = -55.
                AccessPoint item = new AccessPoint(apB.getSsid(), apB.getBssid(),
                        (byte)((apB.getLevel() + apA.getLevel())/2),
                        apB.getQuality(), apB.getType());
                targetList.add(item);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) mapB.entrySet()) {
            if (!mapA.containsKey(entry.getKey())) {
                double level = -((AccessPoint)entry.getValue()).getLevel();
                while (sortedList.containsKey(level)) {
                    level += 0.0001;
                }
                sortedList.put(level, entry.getValue());
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) sortedList.entrySet()) {
            // Casting back truncates the bump, so 60.0001 returns to -60. Since keys ascend, the
            // first AP below minLevel means every later one is weaker, and the loop stops.
            // maxResults is checked only here, so shared APs added earlier are never cut by it.
            byte level = (byte)(int) -(Double) entry.getKey();
            if (targetList.size() >= config.getMaxResults() || level < config.getMinLevel()) {
                break;
            }
            targetList.add(entry.getValue());
        }

        return outList;
    }

    /**
     * 将两个列表中相似的AP组成一对，输出这些对的结果
     * @param aList, bList 两个AP列表
     * @param outList 匹配的结果的列表
     */
    void matchPairs(List aList, List bList, List outList) {
        // Every pair is scored with apSimilarity, so the cost grows with the product of the list
        // sizes. The two sets track which scans are still free; ScanSet does not override equals,
        // so membership is by identity.
        ArrayList<ScanMatch> matches = new ArrayList();
        Set mapA = new HashSet();
        Set mapB = new HashSet();

        for (ScanSet a : (List<ScanSet>)aList) {
            for (ScanSet b : (List<ScanSet>)bList) {
                mapB.add(b);
                matches.add(new ScanMatch(a, b, apSimilarity(a, b)));
            }
            mapA.add(a);
        }

        // Sorts by descending score; Collections.sort is stable, so ties keep the a-major
        // insertion order.
        Collections.sort(matches, new MatchScoreComparator());
        outList.clear();

        // A pair is taken only if both of its scans are still free. Each scan therefore appears in
        // at most one pair, and the highest-scoring pair is always taken.
        for (ScanMatch m : matches) {
            if (mapA.contains(m.first) && mapB.contains(m.second)) {
                mapA.remove(m.first);
                mapB.remove(m.second);
                outList.add( m );
            }
        }
        // Leftover scans from the longer list are appended with a null partner and score 0, in
        // HashSet iteration order.
        for (Iterator i = mapA.iterator(); i.hasNext();) {
            outList.add(new ScanMatch((ScanSet)i.next(), null, 0.0));
        }
        for (Iterator i = mapB.iterator(); i.hasNext();) {
            outList.add(new ScanMatch(null, (ScanSet)i.next(), 0.0));
        }
    }

    /**
     * Tuning values read by apSimilarity and mergeScans (minLevel), mergeScans (maxResults) and
     * matchAndCollect (minCandidates).
     */
    static class SimilarityConfig {

        static final int DEFAULT_MAX_CANDIDATES = 10;
        static final int DEFAULT_MIN_CANDIDATES = 3;
        static final int DEFAULT_MAX_RESULTS = 50;
        static final int DEFAULT_MIN_LEVEL = -85;
        private int maxCandidates;
        private int minCandidates;
        private int maxResults;
        private int minLevel;

        SimilarityConfig() {
            this.maxCandidates = DEFAULT_MAX_CANDIDATES;
            this.minCandidates = DEFAULT_MIN_CANDIDATES;
            this.maxResults = DEFAULT_MAX_RESULTS;
            this.minLevel = -85;
        }

        int getMaxCandidates() {
            return maxCandidates;
        }

        void setMaxCandidates(int maxCandidates) {
            this.maxCandidates = maxCandidates;
        }

        int getMinCandidates() {
            return minCandidates;
        }

        void setMinCandidates(int minCandidates) {
            this.minCandidates = minCandidates;
        }

        int getMaxResults() {
            return maxResults;
        }

        void setMaxResults(int maxResults) {
            this.maxResults = maxResults;
        }

        int getMinLevel() {
            return minLevel;
        }

        void setMinLevel(int minLevel) {
            this.minLevel = minLevel;
        }
    }

    /**
     * One reading. level is a signed byte, so it spans -128 to 127, and the no-argument
     * constructor starts it at -127. As a non-static inner class, it needs an ApSimilarity
     * instance to be created.
     */
    class AccessPoint {
        private String ssid;
        private String bssid;
        private byte level;
        private byte quality;
        private byte type;

        AccessPoint() {
            this.ssid = "";
            this.bssid = "00:00:00:00:00:00";
            this.level = -127;
            this.quality = 1;
            this.type = 1;
        }

        AccessPoint(String name, String info, byte level, byte quality, byte type) {
            this.ssid = name;
            this.bssid = info;
            this.level = level;
            this.quality = quality;
            this.type = type;
        }

        String getSsid() {
            return ssid;
        }

        void setLevel(byte level) {
            this.level = level;
        }

        void setSsid(String ssid) {
            this.ssid = ssid;
        }

        String getBssid() {
            return bssid;
        }

        void setQuality(byte quality) {
            this.quality = quality;
        }

        void setBssid(String bssid) {
            this.bssid = bssid;
        }

        byte getLevel() {
            return level;
        }

        void setType(byte type) {
            this.type = type;
        }

        byte getQuality() {
            return quality;
        }

        byte getType() {
            return type;
        }

        AccessPoint copy() {
            return new AccessPoint(ssid, bssid, level, quality, type);
        }
    }

    class ScanSet {
        private long timestamp;
        private List entries;
        private int sampleCount;
        private Map entriesByBssid;

        int getSampleCount() {
            return sampleCount;
        }

        /**
         * Builds the BSSID map once and caches it; pass true to rebuild it after the entries
         * change. A later entry with the same BSSID replaces an earlier one.
         */
        Map indexByBssid(boolean flag) {
            if (entriesByBssid == null || flag) {
                entriesByBssid = new HashMap();

                for (AccessPoint info : (List<AccessPoint>) entries) {
                    entriesByBssid.put(info.getBssid(), info);
                }
            }
            return entriesByBssid;
        }

        void setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
        }

        void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        void setEntries(List entries) {
            this.entries = entries;
        }

        long getTimestamp() {
            return timestamp;
        }

        List getEntries() {
            return entries;
        }

        /**
         * Copies each AccessPoint but not the cached BSSID map, which the copy builds on first
         * use.
         */
        ScanSet copy() {
            ScanSet json = new ScanSet();
            json.setSampleCount(this.sampleCount);
            json.setTimestamp(this.timestamp);
            List entries = new LinkedList();

            for (AccessPoint info : (List<AccessPoint>) this.entries) {
                entries.add(info.copy());
            }

            json.setEntries(entries);
            return json;
        }
    }

    /**
     * One pairing result; first or second is null, with score 0, for a scan left without a
     * partner.
     */
    class ScanMatch {
        ScanSet first;
        ScanSet second;
        double score;

        ScanMatch(ScanSet first, ScanSet second, double score) {
            this.first = first;
            this.second = second;
            this.score = score;
        }
    }

    class ScanPair {
        Object key;
        Object value;

        ScanPair(Object key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

}
