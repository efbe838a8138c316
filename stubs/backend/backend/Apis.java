package backend;

/** Registers every function group of the backend stand-in. */
final class Apis {

	private Apis() {
	}

	static void register(Backend b) {
		ConfigApi.register(b);
		AccountApi.register(b);
	}
}
