package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN, part of {@link SchoolBackend}: the session, the device, the app version, the school
 * years, the teacher's centers and the notification inbox.
 */
final class SessionRoutes {

    private SessionRoutes() {
    }

    static void register(SchoolBackend backend) {
        // Login succeeds only for a teacher's email of the data.
        backend.openRoute("POST", "authenticate/login", request -> {
            JSONObject teacher = backend.find("teachers", "email", request.object().optString("email"));
            if (teacher == null) {
                return SchoolBackend.Response.status(403);
            }
            return SchoolBackend.Response.ok(session(backend, teacher));
        });
        // The token of the request must be one the backend issued; it is replaced by a new one.
        backend.openRoute("POST", "authenticate/refresh", request -> {
            Long teacherId = backend.endSession(request.token);
            if (teacherId == null) {
                return SchoolBackend.Response.status(401);
            }
            return SchoolBackend.Response.ok(session(backend, backend.find("teachers", "idEmpleado", teacherId)));
        });
        backend.route("POST", "authenticate/logout", request -> {
            backend.endSession(request.token);
            return SchoolBackend.Response.ok(null);
        });
        // One entry a device; a logout sends it again without push id and employee.
        backend.route("POST", "device/register", request -> {
            JSONObject device = request.object();
            JSONArray devices = backend.data().optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                if (device.optString("deviceUUID").equals(devices.getJSONObject(i).optString("deviceUUID"))) {
                    devices.remove(i);
                    break;
                }
            }
            backend.add("devices", device);
            return SchoolBackend.Response.ok(null);
        });
        // NA: up to date; OP: a newer version is recommended; MA: the version is no longer allowed.
        backend.openRoute("GET", "settings/vers/{app}/{version}/ANDROID", request -> {
            JSONObject app = backend.data().getJSONObject("appVersion");
            String version = request.param(1);
            String status = compareVersions(version, app.getString("minimum")) < 0 ? "MA"
                    : compareVersions(version, app.getString("latest")) < 0 ? "OP" : "NA";
            return SchoolBackend.Response.ok(new JSONObject().put("s", status).put("u", app.getString("url")));
        });
        backend.route("GET", "settings/year/current", request -> SchoolBackend.Response.ok(
                new JSONObject().put("year", backend.data().getJSONObject("years").getString("current"))));
        backend.route("GET", "settings/year/history", request -> SchoolBackend.Response.ok(
                backend.data().getJSONObject("years").getJSONArray("history")));
        backend.route("GET", "centro/empleado", request -> {
            JSONArray centers = new JSONArray();
            JSONArray ids = request.teacher.getJSONArray("centros");
            for (int i = 0; i < ids.length(); i++) {
                centers.put(backend.find("centers", "idCentro", ids.get(i)));
            }
            return SchoolBackend.Response.ok(centers);
        });
        backend.route("GET", "notificaciones/profesor/inbox", request -> SchoolBackend.Response.ok(
                backend.filter("notifications", "idProfesor", request.teacherId())));
        // A GET that marks the teacher's notification read.
        backend.route("GET", "notificaciones/{id}/read", request -> {
            JSONObject notification = backend.find("notifications", "idNotificacionesInbox", request.param(0));
            if (notification == null || notification.optLong("idProfesor") != request.teacherId()) {
                return SchoolBackend.Response.status(404);
            }
            notification.put("isRead", true);
            return SchoolBackend.Response.ok(null);
        });
    }

    private static JSONObject session(SchoolBackend backend, JSONObject teacher) throws Exception {
        return new JSONObject()
                .put("t", backend.newSession(teacher.getLong("idEmpleado")))
                .put("c", teacher.getString("nif"))
                .put("i", teacher.getLong("idEmpleado"))
                .put("name", teacher.getString("nombre"))
                .put("surname1", teacher.getString("apellido1"))
                .put("surname2", teacher.getString("apellido2"))
                .put("fullname", teacher.getString("nombre") + " " + teacher.getString("apellido1") + " " + teacher.getString("apellido2"))
                .put("y", backend.data().getJSONObject("years").getInt("current"));
    }

    /** Compares dotted versions number by number: "3.9" is older than "3.23". */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }
}
