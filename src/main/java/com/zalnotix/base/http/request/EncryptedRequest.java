/*
 * Pins the transport settings of an HttpRequest (method code 2, no HTTPS, certificate check on,
 * non-fixed domain, port 0) and builds the body by encoding the post object with the encoder
 * chosen by the resolved request type.
 */
package com.zalnotix.base.http.request;

import com.zalnotix.base.http.codec.ResponseCodec;

/**
 * 加密请求
 */
public abstract class EncryptedRequest extends HttpRequest {
    @Override
    public int method() {
        return 2;
    }

    @Override
    public boolean isHttps() {
        return false;
    }

    @Override
    public boolean isCheckHttpsCertificate() {
        return true;
    }

    @Override
    protected boolean isFixed() {
        return false;
    }


    @Override
    protected int getPort() {
        return 0;
    }

    @Override
    public byte[] postContent() {
        return encryptContent(getPostObject());
    }

    private byte[] encryptContent(Object pos) {
        byte[] body = new byte[0];
        if (pos != null) {
            try {
                // getReqType stays 0 until HttpRequest.reqUrl resolves it, so before then the body
                // falls to plain JSON; a null object, or an exception from any encoder, leaves an
                // empty array rather than null.
                switch (getReqType()) {
                    case 1:
                        body = ResponseCodec.encryptBytes(pos);
                        break;
                    case 2:
                    case 3:
                        body = ResponseCodec.encryptBytesLong(pos);
                        break;
                    default:
                        body = ResponseCodec.toJsonBytes(pos);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }
}
