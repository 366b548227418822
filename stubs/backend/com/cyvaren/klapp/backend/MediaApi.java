/*
 * Part of the backend stand-in (see Backend): the file modules of api.md 2.4 and 2.5. The media
 * gallery's images and the materials' files of a dashboard item, as incremental lists of "File"
 * items whose filename is a path under files/ (partner.file_location).
 */
package com.cyvaren.klapp.backend;

final class MediaApi {

	private MediaApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/media/", r -> b.contentList(r, "media", "File"));
		b.route("GET /api/materials/", r -> b.contentList(r, "materials", "File"));
	}
}
