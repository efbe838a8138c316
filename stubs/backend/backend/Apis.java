/*
 * Adds the listed groups' functions to the backend.
 */
package backend;

/** Registers every function group of the backend stand-in. */
final class Apis {

	private Apis() {
	}

	static void register(Backend b) throws Exception {
		ConfigApi.register(b);
		AccountApi.register(b);
		PostApi.register(b);
		CommentApi.register(b);
		ExpressionApi.register(b);
		MessageApi.register(b);
		VideoApi.register(b);
		VoiceApi.register(b);
		SearchApi.register(b);
		GroupApi.register(b);
		GoodsApi.register(b);
		MyApi.register(b);
	}
}
