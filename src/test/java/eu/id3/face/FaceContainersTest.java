/*
 * Checks that the library's list and dictionary containers store copies: changing a value after
 * adding it, or the container after cloning it, leaves the other side unchanged. Also covers
 * padding on resize, index and key errors, and key order.
 */
package eu.id3.face;

import static eu.id3.face.FaceLibraryTest.assertError;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FaceContainersTest {

    @Test
    public void listsHoldCopiesByIndex() {
        StringList names = new StringList();
        names.add("Ada");
        names.add("Zoë");
        names.set(0, "Alan");
        // Growing the list pads it with empty strings.
        names.resize(3);
        assertEquals(List.of("Alan", "Zoë", ""), toList(names));
        names.removeAt(0);
        assertEquals("Zoë", names.get(0));
        assertError(FaceError.INVALID_PARAMETER.getValue(), () -> names.get(2));
        names.clear();
        assertEquals(0, names.getCount());

        PointList points = new PointList();
        Point p = new Point(3, 4);
        points.add(p);
        // Changing p after add leaves the stored point at x 3.
        p.x = 9;
        assertEquals(3, points.get(0).x);
        PointList copy = points.clone();
        points.set(0, p);
        points.resize(2);
        assertEquals(9, points.get(0).x);
        // The slot added by resize holds a zero point.
        assertEquals(0, points.get(1).y);
        // The clone, taken before set, keeps x 3 and a single entry.
        assertEquals(3, copy.get(0).x);
        assertEquals(1, copy.getCount());
    }

    @Test
    public void dictionariesHoldCopiesByKey() {
        FaceTemplateDict dict = new FaceTemplateDict();
        FaceTemplate template = new FaceTemplate();
        dict.add("alice", template);
        dict.add("bob", template);
        // Duplicate and missing keys raise ImageError codes, not FaceError codes.
        assertError(ImageError.KEY_ALREADY_EXISTS.getValue(), () -> dict.add("alice", template));
        assertTrue(dict.containsKey("bob"));
        assertEquals(List.of("alice", "bob"), toList(dict.getKeys()));
        dict.remove("alice");
        assertError(ImageError.KEY_NOT_FOUND.getValue(), () -> dict.remove("alice"));
        // The stored template has its own handle, distinct from the one passed to add.
        assertNotEquals(template.getHandle(), dict.get("bob").getHandle());
        assertEquals(1, dict.clone().getCount());
        dict.clear();
        assertFalse(dict.containsKey("bob"));
    }

    private static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }
}
