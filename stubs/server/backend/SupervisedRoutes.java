package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN, part of {@link SchoolBackend}: the tutor's and the PEC's students.
 */
final class SupervisedRoutes {

    private SupervisedRoutes() {
    }

    static void register(SchoolBackend backend) {
        backend.route("GET", "profesor/{center}/tutelados", request ->
                SchoolBackend.Response.ok(students(backend, request, "tutorId")));
        backend.route("GET", "profesor/{center}/pec", request ->
                SchoolBackend.Response.ok(students(backend, request, "pecId")));
    }

    /** The center's students whose role key names the signed-in teacher. */
    private static JSONArray students(SchoolBackend backend, SchoolBackend.Request request, String role) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray all = backend.filter("students", role, request.teacherId());
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = all.getJSONObject(i);
            if (student.optString("idCentro").equals(request.param(0))) {
                found.put(student);
            }
        }
        return found;
    }
}
