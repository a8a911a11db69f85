// Stand-in for the app's long-connection server (the backend is not rebuilt): an in-process Netty server
// on the loopback address that speaks the frame layout of InkeConnection/ProtocolEncoder/ProtocolDecoder.
// It answers handshake, login and heartbeat, keeps each room's subscribed broadcast connections, delivers
// room messages to them (or keeps them for the HTTP backup while none is connected) and pushes to a user.
// The handshake hands out an AES key; later bodies on that connection arrive encrypted with it.
package server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnServer {
    /** Commands: handshake, login, heartbeat, logout, a broadcast connection's sync; pushes to a user. */
    static final int HANDSHAKE = 0x1001, LOGIN = 0x1002, HEARTBEAT = 0x1003, LOGOUT = 0x1004, SYNC = 0x1005;
    public static final int PUSH = 0x2001;
    private static final int HEADER = 20;
    private static final byte[] KEY = "stand-in-aes-key".getBytes(StandardCharsets.UTF_8);

    private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final Map<Long, Channel> users = new ConcurrentHashMap<>();
    private final ChannelGroup handshaken = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final Map<String, ChannelGroup> rooms = new ConcurrentHashMap<>();
    private final Map<String, Queue<byte[]>> backlog = new ConcurrentHashMap<>();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicInteger syncs = new AtomicInteger();
    private EventLoopGroup group;

    static final class Frame {
        int cmd;
        int seq;
        long uid;
        byte[] body;
    }

    /** Listens on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1);
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        channels.add(ch);
                        ch.pipeline().addLast(new ByteToMessageDecoder() {
                            @Override
                            protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
                                Frame frame = read(in);
                                if (frame != null) {
                                    out.add(frame);
                                }
                            }
                        }, new SimpleChannelInboundHandler<Frame>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, Frame frame) throws Exception {
                                handle(ctx.channel(), frame);
                            }
                        });
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
        channels.add(server);
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Closes every client connection; the server keeps listening. */
    public void dropConnections() {
        for (Channel ch : channels) {
            if (ch.parent() != null) {
                ch.close().awaitUninterruptibly();
            }
        }
    }

    public int heartbeatCount() {
        return heartbeats.get();
    }

    /** How many times broadcast connections have synced into a room. */
    public int syncCount() {
        return syncs.get();
    }

    /** Sends a message to the user's logged-in connection; false if the user has none. */
    public boolean push(long uid, JSONObject message) {
        Channel ch = users.get(uid);
        if (ch == null) {
            return false;
        }
        ch.writeAndFlush(Unpooled.wrappedBuffer(frame(PUSH, 0, uid, gzip(message.toString()))));
        return true;
    }

    /** The SA HTTP backup: takes one sync frame, answers with the room's kept messages back to back. */
    public byte[] backup(byte[] request) throws JSONException {
        Frame sync = read(Unpooled.wrappedBuffer(request));
        Queue<byte[]> kept = sync == null ? null : backlog.get(json(sync).optString("liveid"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame;
        while (kept != null && (frame = kept.poll()) != null) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    private void handle(Channel ch, Frame in) throws Exception {
        switch (in.cmd) {
            case HANDSHAKE:
                handshaken.add(ch);
                reply(ch, in, "{\"rsa_id\":2,\"rsa_key\":\"" + java.util.Base64.getEncoder().encodeToString(KEY) + "\"}");
                break;
            case LOGIN:
                users.put(in.uid, ch);
                ch.closeFuture().addListener(f -> users.remove(in.uid, ch));
                reply(ch, in, "{\"gid\":\"g" + in.uid + "\"}");
                break;
            case HEARTBEAT:
                heartbeats.incrementAndGet();
                reply(ch, in, "");
                break;
            case LOGOUT:
                ch.close();
                break;
            case SYNC:
                rooms.computeIfAbsent(json(in).optString("liveid"), k -> new DefaultChannelGroup(GlobalEventExecutor.INSTANCE)).add(ch);
                syncs.incrementAndGet();
                reply(ch, in, "");
                break;
            default:
                if (handshaken.contains(ch) && in.body.length > 0) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                    in.body = cipher.doFinal(in.body);
                }
                JSONObject message = json(in).optJSONObject("bus_buf");
                if (message != null && message.has("liveid")) {
                    publish(message.getString("liveid"), frame(in.cmd, in.seq, in.uid, gzip(message.toString())));
                }
        }
    }

    private void publish(String liveId, byte[] frame) {
        ChannelGroup members = rooms.get(liveId);
        if (members == null || members.isEmpty()) {
            backlog.computeIfAbsent(liveId, k -> new ConcurrentLinkedQueue<>()).add(frame);
        } else {
            members.writeAndFlush(Unpooled.wrappedBuffer(frame));
        }
    }

    private static void reply(Channel ch, Frame in, String body) {
        ch.writeAndFlush(Unpooled.wrappedBuffer(frame(in.cmd, in.seq, in.uid, body.getBytes(StandardCharsets.UTF_8))));
    }

    private static JSONObject json(Frame frame) throws JSONException {
        return new JSONObject(new String(frame.body, StandardCharsets.UTF_8));
    }

    /** mark u8, version u16, basic u8, cmd u16, seq u16, uid u32, session u32, rescode u16, length u16, body. */
    static byte[] frame(int cmd, int seq, long uid, byte[] body) {
        ByteBuf buf = Unpooled.buffer(HEADER + body.length);
        buf.writeByte(0).writeShort(1).writeByte(0).writeShort(cmd).writeShort(seq)
                .writeInt((int) uid).writeInt(0).writeShort(0).writeShort(body.length).writeBytes(body);
        return buf.array();
    }

    /** One whole frame from in, or null (and nothing read) until it has arrived. */
    static Frame read(ByteBuf in) {
        int start = in.readerIndex();
        if (in.readableBytes() < HEADER) {
            return null;
        }
        int size = HEADER + in.getUnsignedShort(start + 18);
        if ((in.getByte(start) & 1) != 0) {
            if (in.readableBytes() < size + 4) {
                return null;
            }
            size += 4 + (int) in.getUnsignedInt(start + size);
        }
        if (in.readableBytes() < size) {
            return null;
        }
        Frame frame = new Frame();
        frame.cmd = in.getUnsignedShort(start + 4);
        frame.seq = in.getUnsignedShort(start + 6);
        frame.uid = in.getUnsignedInt(start + 8);
        frame.body = new byte[in.getUnsignedShort(start + 18)];
        in.getBytes(start + HEADER, frame.body);
        in.readerIndex(start + size);
        return frame;
    }

    private static byte[] gzip(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
