package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN, part of {@link SchoolBackend}: the teacher's subject groups.
 */
final class GroupRoutes {

    private GroupRoutes() {
    }

    static void register(SchoolBackend backend) {
        backend.route("GET", "profesor/asignaturas/{center}/{year}", request -> {
            JSONArray subjects = new JSONArray();
            JSONArray all = backend.filter("subjects", "idEmpleado", request.teacherId());
            for (int i = 0; i < all.length(); i++) {
                JSONObject subject = all.getJSONObject(i);
                if (subject.optString("idCentro").equals(request.param(0)) && subject.optString("year").equals(request.param(1))) {
                    subjects.put(subject);
                }
            }
            return SchoolBackend.Response.ok(subjects);
        });
    }
}
