in vec2 fsUV;
in vec3 fsNormal;
uniform sampler2D diffuseTexture;
uniform int useTexture;
uniform vec4 glColor;
uniform int pureColor;
uniform vec3 lightPos;
