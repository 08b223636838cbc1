/*
 * Orders ApSimilarity.ScanMatch objects by score, highest first, so that matchPairs considers the
 * best pairs before weaker ones.
 */
package com.tendcloud.tenddata;

import java.util.Comparator;

/**
 * 匹配分数比较器（按分数降序）
 * 
 */
class MatchScoreComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return compareScores( ( (ApSimilarity.ScanMatch) a), ( (ApSimilarity.ScanMatch) b));
    }

    public int compareScores(ApSimilarity.ScanMatch a, ApSimilarity.ScanMatch b) {

        if (a.score == b.score)
            return 0;

        if (a.score < b.score)
            return 1;

        return -1;
    }
}
