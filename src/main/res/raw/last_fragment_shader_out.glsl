// The finished frame as it is; over the video's last seconds GPUVideoLastFilter draws the end
// logo on it.
varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}
