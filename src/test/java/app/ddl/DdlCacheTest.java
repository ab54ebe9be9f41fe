/*
 * Exercises DdlCache's static lookups. putCategory stores a list per category and fills the
 * key-to-value map, the value-to-key map and the positions; the bank categories are keyed by name
 * and code instead of the DDL_ item fields. rebuildLookups derives cityByKey and branchesByParent
 * from the stored "city" and "branch" lists. The maps are static and shared between tests, and
 * only the last test clears listsByCategory first.
 */
package app.ddl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DdlCacheTest {

    private static OutputData_ddlFormat item(String item, String value, String key, String parent) {
        OutputData_ddlFormat d = new OutputData_ddlFormat();
        d.DDL_ITEM = item;
        d.DDL_VALUE = value;
        d.DDL_KEY = key;
        d.DDL_PARENT = parent;
        return d;
    }

    /**
     * Bank entries carry their name in Column1 and their codes in BNKX_UNIT and BNKX_BRANCH,
     * leaving the DDL_ fields null.
     */
    private static OutputData_ddlFormat bank(String name, String unit, String branch) {
        OutputData_ddlFormat d = new OutputData_ddlFormat();
        d.Column1 = name;
        d.BNKX_UNIT = unit;
        d.BNKX_BRANCH = branch;
        return d;
    }

    @Test
    public void putCategoryFillsLookupsBothWays() {
        // Key "U" appears twice, at positions 0 and 2.
        DdlCache.putCategory("edu", new ArrayList<>(Arrays.asList(item("U", "University", null, null), item("H", "High school", null, null), item("U", "Uni again", null, null))));

        assertEquals("High school", DdlCache.getValueByKey("edu", "H"));
        assertEquals("H", DdlCache.getKeyByValue("edu", "High school"));
        // The later duplicate wins: getIndex gives 2, not 0.
        assertEquals(2, DdlCache.getIndex("edu", "U"));
        // An unknown key also gives 0, the same as the first position.
        assertEquals(0, DdlCache.getIndex("edu", "missing"));
        // An unknown category gives "" from getValueByKey but null from getList.
        assertEquals("", DdlCache.getValueByKey("unknown", "H"));
        assertNull(DdlCache.getList("unknown"));
    }

    @Test
    public void bankCategoriesAreKeyedByCode() {
        DdlCache.putCategory("bankCode", new ArrayList<>(Arrays.asList(bank("Bank A", "004", null))));
        DdlCache.putCategory("bankBranchCode", new ArrayList<>(Arrays.asList(bank("Branch 1", "004", "0041"), bank("Branch 2", "004", "0042"))));

        // For bankCode the bank name acts as the key and BNKX_UNIT as the value.
        assertEquals("004", DdlCache.getValueByKey("bankCode", "Bank A"));
        // For branches the branch code is the value, so looking up "0042" gives its name.
        assertEquals("Branch 2", DdlCache.getKeyByValue("bankBranchCode", "0042"));
        assertEquals(1, DdlCache.getIndex("bankBranchCode", "0042"));
    }

    @Test
    public void rebuildLookupsGroupsBranchesByParentAndClearsOldEntries() {
        // Cleared so categories left by the other tests do not feed the rebuild.
        DdlCache.listsByCategory.clear();
        DdlCache.putCategory("city", new ArrayList<>(Arrays.asList(item("Taipei", "TP", "C1", null))));
        DdlCache.putCategory("branch", new ArrayList<>(Arrays.asList(item("X", "x", "B1", "C1"), item("Y", "y", "B2", "C1"))));
        DdlCache.rebuildLookups();

        assertEquals("Taipei", DdlCache.cityByKey.get("C1").DDL_ITEM);
        assertEquals(2, DdlCache.branchesByParent.get("C1").size());

        // After the branch list is removed, a rebuild leaves no group for C1, so rebuildLookups
        // starts from empty maps rather than adding to the old ones.
        DdlCache.listsByCategory.remove("branch");
        DdlCache.rebuildLookups();
        assertNull(DdlCache.branchesByParent.get("C1"));
    }
}
