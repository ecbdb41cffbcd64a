package backend;

import org.json.JSONObject;

/**
 * STAND-IN, part of {@link SchoolBackend}: the images of the app's carousel and splash.
 */
final class CarouselRoutes {

    private CarouselRoutes() {
    }

    static void register(SchoolBackend backend) {
        // Each center has one carousel (data "carousels"), whose id is the center's.
        backend.route("GET", "carrosel/{center}/imgapp/{id}/APP_PROFESORES", request -> {
            JSONObject carousel = backend.find("carousels", "idCarrusel", request.param(1));
            if (carousel == null || carousel.getLong("idCentro") != request.longParam(0)) {
                return SchoolBackend.Response.status(404);
            }
            return SchoolBackend.Response.ok(new JSONObject()
                    .put("version", carousel.getLong("version"))
                    .put("imgAppVoList", carousel.getJSONArray("imgAppVoList")));
        });
    }
}
