/*
 * Checks the Group operations on small hand-built groups: the nesting test, merging groups that
 * share a range, dropping nested or repeated groups, and ordering by the longest range.
 */
package com.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GroupTest {
    //a group of inclusive ranges: group(0,2, 8,10) holds (0,2) and (8,10)
    static Group group(int... bounds) {
        Group gr = new Group();
        // Bounds are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
        // bounds[i + 1].
        for (int i = 0; i < bounds.length; i += 2) gr.AddRange(bounds[i], bounds[i + 1]);
        return gr;
    }

    @Test
    public void isLessOnlyWhenEveryRangeIsNested() {
        assertTrue(group(3, 4).IsLess(group(2, 6)));
        assertFalse(group(2, 6).IsLess(group(3, 4)));
        // The extra range (10,12) lies inside no range of the other group, so nesting of (3,4)
        // alone is not enough.
        assertFalse(group(3, 4, 10, 12).IsLess(group(2, 6)));
        assertTrue(group(3, 4, 10, 12).IsLess(group(2, 6, 9, 12)));
    }

    @Test
    public void groupsCombineOnlyOnAnIdenticalRange() {
        Group a = group(1, 2, 1, 3);
        Group b = group(1, 2, 5, 9);
        Group c = group(2, 3, 6, 7);
        // a and c share no identical range, so they stay apart.
        assertFalse(a.CombineWith(c));
        // b shares (1,2) with a, so b's ranges join a: a gains (5,9) without a second copy of
        // (1,2). This gives starts 1,1,5 and ends 2,3,9, and b is gone from the result.
        List<Group> combined = Group.CombineGroups(List.of(a, b, c));
        assertEquals(List.of(a, c), combined);
        assertEquals(List.of(1, 1, 5), a.firstGroupIndexes);
        assertEquals(List.of(2, 3, 9), a.lastGroupIndexes);
    }

    @Test
    public void removeDuplicatesDropsGroupsNestedInAnother() {
        Group outer = group(0, 2, 8, 10);
        Group inner = group(0, 1, 8, 9);
        Group other = group(3, 5, 13, 15);
        Group twin = group(13, 15, 3, 5);
        //of two groups with the same ranges one stays
        List<Group> kept = Group.RemoveDuplicates(List.of(outer, inner, other, twin));
        // inner is dropped because each of its ranges sits inside one of outer's, and twin is
        // dropped because it repeats other's ranges in a different order.
        assertEquals(2, kept.size());
        assertTrue(kept.contains(outer) && kept.contains(other));
    }

    @Test
    public void sortPutsLongestRangeFirst() {
        Group small = group(1, 1, 4, 5);
        Group large = group(3, 5, 10, 11);
        // With both ends counted, (3,5) covers 3 numbers and (10,11) covers 2, so the maximum is
        // 3; small peaks at 2 with (4,5).
        assertEquals(Integer.valueOf(3), large.GetMaxSize());
        ArrayList<Group> groups = new ArrayList<>(List.of(small, large));
        Group.SortBySentencesCount(groups);
        assertSame(large, groups.get(0));
    }
}
