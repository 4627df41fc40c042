// The backend replacement's endpoints for QiNiuToken/setToken2, the Qiniu form upload, trends/trendCreate and the sign/* catalogues: posting.
package backend;

class Posting {

    static void register() {
    }
}
