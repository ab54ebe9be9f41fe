/*
 * Tests how UnitGroupStore.parseUnitGroups splits a "unitgroup" JSON array into two parallel
 * static lists of names and values, and what is kept when the input is partial or null.
 */
package app.json.unitgroup;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitGroupStoreTest {

    /**
     * The lists are static and outlive each test, so they are emptied first or the list
     * comparisons would see entries from another test.
     */
    @Before
    public void clear() {
        UnitGroupStore.unitNames.clear();
        UnitGroupStore.unitValues.clear();
    }

    @Test
    public void parsesBranchGroupsIntoParallelLists() {
        UnitGroupStore.parseUnitGroups("{\"unitgroup\":[{\"name\":\"Taipei\",\"value\":\"0100\"},{\"name\":\"Taichung\",\"value\":\"0400\"}]}");

        assertEquals(Arrays.asList("Taipei", "Taichung"), UnitGroupStore.unitNames);
        assertEquals(Arrays.asList("0100", "0400"), UnitGroupStore.unitValues);
    }

    @Test
    public void missingKeyKeepsTheEntriesBeforeIt_andNullOnlyReplacesRawJson() {
        // Parsing stops at the entry with no "value": its name is already added, so the lists end
        // up one entry apart in length.
        UnitGroupStore.parseUnitGroups("{\"unitgroup\":[{\"name\":\"A\",\"value\":\"1\"},{\"name\":\"B\"}]}");
        assertEquals(Arrays.asList("A", "B"), UnitGroupStore.unitNames);
        assertEquals(Arrays.asList("1"), UnitGroupStore.unitValues);

        // Null input only sets rawJson to null; both lists keep the previous contents.
        UnitGroupStore.parseUnitGroups(null);
        assertEquals(null, UnitGroupStore.rawJson);
        assertEquals(2, UnitGroupStore.unitNames.size());
    }
}
