/*
 * Stand-in for MongoDB, for running the parser here: it starts the served package
 * mongo-java-server with its in-memory backend, which answers the 2.x Java driver that the
 * parser uses. Nothing is kept after it stops.
 *
 * Usage: MongoStub [host] [port]   (default 127.0.0.1 27017)
 */
package jalvozo.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStub {

    public static void main(String[] args) throws InterruptedException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
        new MongoServer(new MemoryBackend()).bind(host, port);
        System.out.println(String.format("MongoDB stand-in listening on %s:%s", host, port));
        Thread.currentThread().join();
    }
}
