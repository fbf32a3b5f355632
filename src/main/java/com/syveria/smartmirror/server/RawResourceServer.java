/*
 * Serves a few raw app resources over HTTP on port 5000. serve passes each request URI to
 * openResourceStream, which picks one raw resource by a code contained in the URI. The resource is
 * streamed back as a chunked text/plain response. The context is fetched from the
 * DeviceSetupController singleton on every request.
 */
package com.syveria.smartmirror.server;

import android.content.Context;

import app.resources.ids.MipmapIds;

import com.syveria.smartmirror.control.DeviceSetupController;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

public class RawResourceServer extends NanoHTTPD {

    public RawResourceServer() {
        super(5000);
    }

    @Override
    public Response serve(IHTTPSession session) {

        Response response = null;

        try {

            InputStream inputStream = openResourceStream(
                    DeviceSetupController.getInstance().getContext(),
                    session.getUri()
            );

            response = newChunkedResponse(Response.Status.OK, "text/plain", inputStream);


        } catch (Exception e) {
            // Any failure opening the resource or building the response is printed, and serve then
            // returns null.
            e.printStackTrace();
        }

        return response;
    }


    private InputStream openResourceStream(Context context, String uri) {

        if (uri.contains("8J11")) {
            return context.getResources().openRawResource(MipmapIds.c);
        }

        if (uri.contains("8J12")) {
            return context.getResources().openRawResource(MipmapIds.d);
        }

        if (uri.contains("2K02")) {
            return context.getResources().openRawResource(MipmapIds.a);
        }

        if (uri.contains("2M09")) {
            return context.getResources().openRawResource(MipmapIds.b);
        }

        return null;
    }
}
