/*
 * Stand-in for shared.proto.common.nano.data.messages.ExtraInfo, a javanano message of a shared
 * proto library that no registry serves. The app only nests it (Envelope field 5), never reads
 * its fields, so this stand-in declares none: what it parses is kept as unknown field data and
 * written back unchanged.
 */
package shared.proto.common.nano.data.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ExtraInfo extends ExtendableMessageNano<ExtraInfo> implements Cloneable {

    public ExtraInfo() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final ExtraInfo clone() {
        return copy();
    }

    public final ExtraInfo copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
