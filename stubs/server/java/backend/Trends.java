// The backend replacement's endpoints for trends/*, config/topicList, fans/fansCreate and fans/delefans, complaints/complaintsCreate: the Show tab and the trend and punch-in details.
package backend;

class Trends {

    static void register() {
    }
}
