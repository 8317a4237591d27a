/*
 * Pins down how HttpParseHelper maps JSON text or JSONObjects to beans, lists and maps, both at
 * the top level and under a named or "data" field. It also fixes what comes back on empty,
 * malformed or missing input: null, a default bean or an empty list.
 */
package com.ralvifen.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpParseHelperTest {

    /**
     * A goods page with a code, a jump type, a total and one row, used as the source for the field
     * lookups below.
     */
    private static final String PAGE = "{\"code\":200,\"jumpType\":1,\"total\":12,"
            + "\"rows\":[{\"advertisingGoodsConfigureId\":101,\"title\":\"保温杯\",\"tag\":\"goods\",\"marketPrice\":59.9}]}";
    private final HttpParseHelper helper = HttpParseHelper.getInstance();

    @Test
    public void parseEntityReadsTheWholeResponseOrOneField() throws Exception {
        ArtifactBean bean = helper.parseEntity(PAGE, ArtifactBean.class);
        assertEquals(200, bean.getCode());
        assertEquals(1, bean.getJumpType());
        assertEquals(12, bean.getTotal());
        assertEquals("保温杯", bean.getRows().get(0).getTitle());
        assertEquals(59.9, bean.getRows().get(0).getMarketPrice(), 0);

        // The same page sits under two keys, so both the named form and the "data" form can find
        // it.
        String wrapped = "{\"data\":" + PAGE + ",\"page\":" + PAGE + "}";
        assertEquals(12, helper.parseEntity(wrapped, "page", ArtifactBean.class).getTotal());
        assertEquals(12, helper.parseEntityDATA(wrapped, ArtifactBean.class).getTotal());
        assertEquals(12, helper.parseEntity(new JSONObject(PAGE), ArtifactBean.class).getTotal());
    }

    @Test
    public void parseEntityFallsBackToNullOrADefaultBean() {
        // Empty text gives null, but text that is not JSON gives a bean with every field at its
        // default, such as null rows.
        assertNull(helper.parseEntity("", ArtifactBean.class));
        ArtifactBean fallback = helper.parseEntity("not json", ArtifactBean.class);
        assertNotNull(fallback);
        assertNull(fallback.getRows());
        // A missing field also reads as a default bean, with total 0.
        assertEquals(0, helper.parseEntity(PAGE, "missing", ArtifactBean.class).getTotal());
    }

    @Test
    public void parseArrayAndParseListReadALists() {
        List<ArtifactBean.ArtifactData> rows = helper.parseArray("[{\"title\":\"帆布包\"},{\"title\":\"台灯\"}]",
                new TypeToken<List<ArtifactBean.ArtifactData>>() { }.getType());
        assertEquals("台灯", rows.get(1).getTitle());
        List<ArtifactBean.ArtifactData> list = helper.parseList(PAGE, "rows",
                new TypeToken<List<ArtifactBean.ArtifactData>>() { }.getType());
        assertEquals(101, list.get(0).getAdvertisingGoodsConfigureId());
        // Without a field name, parseList reads the "data" array.
        assertEquals(1, helper.parseList("{\"data\":[1]}", new TypeToken<List<Integer>>() { }.getType()).size());
    }

    @Test
    public void parseArrayAndParseListFallBackToAnEmptyList() {
        // Empty text, a JSON object and a missing field all give an empty list, never null.
        assertTrue(helper.parseArray("", List.class).isEmpty());
        assertTrue(helper.parseArray("{\"not\":\"an array\"}", List.class).isEmpty());
        assertTrue(helper.parseList(PAGE, "missing", List.class).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parseMapKeepsNestedObjectsAndArrays() throws Exception {
        String json = "{\"data\":{\"name\":\"商店\",\"open\":true,\"owner\":{\"id\":7},\"tags\":[\"a\",{\"b\":null}]}}";
        // With no key given, parseMap reads the "data" object.
        HashMap<String, Object> map = helper.parseMap(json, HashMap.class);
        assertEquals("商店", map.get("name"));
        assertEquals(true, map.get("open"));
        // Numbers come back as doubles, so the id 7 reads as 7.0.
        assertEquals(7.0, ((Map<String, Object>) map.get("owner")).get("id"));
        List<Object> tags = (List<Object>) map.get("tags");
        assertEquals("a", tags.get(0));
        // A JSON null is kept as a key with a null value, not dropped.
        assertTrue(((Map<String, Object>) tags.get(1)).containsKey("b"));
        assertEquals("商店", helper.parseMap(new JSONObject(json), "data", Map.class).get("name"));

        // A missing key or empty text gives null, unlike the list methods.
        assertNull(helper.parseMap(json, "missing", HashMap.class));
        assertNull(helper.parseMap("", HashMap.class));
    }
}
