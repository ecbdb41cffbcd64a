package backend;

/**
 * STAND-IN, part of {@link SchoolBackend}: the images of the app's carousel and splash.
 */
final class CarouselRoutes {

    private CarouselRoutes() {
    }

    static void register(SchoolBackend backend) {
    }
}
