/*
 * Plain record of one history item, whose toString lists every field for logging.
 */
package unnamed;

public class ItemHistory {
    // id
    public int id;
    // 名称
    public String name;
    // 文件全路径
    public String filePath;
    // 发送者
    public String sender;
    // 接收者
    public String receiver;
    // 项目类型
    public String type;
    // 生成时间
    public String date;
    // 大小
    public long size;
    // 备注
    public String remark;

    @Override
    public String toString() {
        return "ItemHistory [id=" + id + ", name=" + name + ", filePath="
                + filePath + ", sender=" + sender + ", receiver=" + receiver
                + ", type=" + type + ", date=" + date + ", size=" + size
                + ", remark=" + remark + "]";
    }



}
